/*
 * Stores, reads and removes long values by key in one private preferences file that all three
 * methods open by the same name.
 */
package com.intuit.intuitappshelllib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppShellSharedPreferences {

    private static final String PREF_NAME = "App_Shell_Pref";

    public static void putLong(String key, long value, final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor preferencesEdit = preferences.edit();
        preferencesEdit.putLong(key, value);
        // apply() updates memory at once and writes to disk in the background, so a getLong right
        // after this sees the new value.
        preferencesEdit.apply();
    }

    public static long getLong(String key, final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // -1 marks an absent key, so a stored -1 can't be told apart from no value.
        return preferences.getLong(key, -1);
    }

    public static void clearKey(String key, final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor preferencesEdit = preferences.edit();
        preferencesEdit.remove(key);
        preferencesEdit.apply();
    }
}
