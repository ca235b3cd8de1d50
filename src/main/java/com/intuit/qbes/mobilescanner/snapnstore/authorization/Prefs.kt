/*
 * Exposes values kept in the app's default SharedPreferences as delegated properties on a
 * singleton. Callers must assign context before the first read or write, because the preferences
 * are looked up once, lazily, from it. If that lookup throws, null is cached, so reads give each
 * delegate's default and writes do nothing. Each delegate takes a block that supplies the
 * SharedPreferences, which defaults to that shared lazy instance.
 */
package com.intuit.qbes.mobilescanner.snapnstore.authorization

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.core.content.edit
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object Prefs {

    private const val IUS_USER_ID = "prefs_ius_user_id"

    @JvmStatic
    lateinit var context: Context

    /**
     * An unset lateinit context throws inside the try as well, so reading too early caches null
     * for the life of the process.
     */
    private val defaultPrefs: SharedPreferences? by lazy {
        try {
            PreferenceManager.getDefaultSharedPreferences(context)
        } catch (e: Exception) {
            null
        }
    }

    private class BooleanPreferenceDelegate(private val prefKey: String, private val defaultValue: Boolean, private val prefBlock: () -> SharedPreferences? = {
        defaultPrefs
    })
        : ReadWriteProperty<Prefs, Boolean> {
        // getBoolean never yields null here, so the elvis default only applies when prefBlock
        // returns null.
        override fun getValue(thisRef: Prefs, property: KProperty<*>): Boolean = prefBlock()?.getBoolean(prefKey, defaultValue)
                ?: defaultValue

        override fun setValue(thisRef: Prefs, property: KProperty<*>, value: Boolean) {
            // The androidx edit helper applies the change asynchronously by default and does not
            // commit it synchronously.
            prefBlock()?.edit {
                putBoolean(prefKey, value)
            }
        }
    }

    private class StringPreferenceDelegate(private val prefKey: String, private val defaultValue: String, private val prefBlock: () -> SharedPreferences? = {
        defaultPrefs
    })
        : ReadWriteProperty<Prefs, String> {
        override fun getValue(thisRef: Prefs, property: KProperty<*>): String = prefBlock()?.getString(prefKey, defaultValue)
                ?: defaultValue

        override fun setValue(thisRef: Prefs, property: KProperty<*>, value: String) {
            prefBlock()?.edit {
                putString(prefKey, value)
            }
        }

    }

    /**
     * Reads as an empty string when nothing is stored or the preferences are unavailable.
     */
    var iusUserId: String by StringPreferenceDelegate(IUS_USER_ID, "")

    private class StringBooleanPreferenceDelegate(private val prefKey: String,
                                                  private val defaultValue: Boolean,
                                                  private val prefBlock: () -> SharedPreferences? = { defaultPrefs })
        : ReadOnlyProperty<Prefs, Boolean> {
        // Reads a flag that is stored as a string. A stored "TRUE" or "true" gives true, any other
        // stored string gives false, and a missing key gives defaultValue.
        override fun getValue(thisRef: Prefs, property: KProperty<*>): Boolean =
            if (prefBlock()?.contains(prefKey) == true) prefBlock()?.getString(prefKey, "")?.lowercase().equals("true") else defaultValue
    }
}
