/*
 * Derives a device hardware reference by hashing, with SHA256Encoder, either the Android ID or a
 * random itag-style string. The random string is used when the Android ID is missing, equals
 * DUPE_ANDROID_ID or is shorter than 15 characters. getHardwareRef keeps the hash in private
 * shared preferences under "mdis_savingHardwareRef" and reuses it while it has at least 32
 * characters, so a random fallback only matters when the value is first computed.
 * generateFingerprint hashes a freshly derived hardware ref followed by a 32-character salt.
 */
package com.intuit.mobile.identity.generator;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.intuit.mobile.identity.cache.IDCache;
import com.intuit.mobile.identity.encode.SHA256Encoder;
import com.intuit.mobile.identity.encode.SaltGeneratorSimple;
import com.intuit.mobile.identity.local.SharedPreferencesAdapter;

public class IDGenerator {

    public static final String HARDWARE_REF_FUNCTION = "ANDROID_V2";
    public static final int  DIS_SERVICE_IGUID_LENGTH=32;
    public static final String DIS_CLIENT_CHANNEL_IDENTIFIER="n";
    private static final String BASE_36_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final String DUPE_ANDROID_ID = "9774d56d682e549c";
    private static final String DUPE_WIFI_ID = "02:00:00:00:00:00";
    private static final String ES = "*(*!@&(^#))#$%_+";

    private static String getHardwareIdentifier(Context context) {
        String id = getAndroidID(context);
        // Each call that rejects the ID makes a new random value, so the resulting hash differs
        // between calls; callers that need a stable value go through getHardwareRef.
        if (id == null || id.equals(DUPE_ANDROID_ID) || id.length() < 15) {
            // fall back to a random id when the Android ID is missing or known to be bogus
            id = generateItag();
            IDCache.init(context).setId("mdis_randomRef",id);
        }
        return id;
    }

    public static String  getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
    }

    private static String generateHardwareRef(Context context) {
        return SHA256Encoder.encode(getHardwareIdentifier(context));
    }

    public static String getHardwareRef( Context context ) {
        String hfRef = readHardwareRefFromSharedPrefs(context);
        // A stored value shorter than 32 characters is treated as invalid and replaced by a new
        // hash.
        if ( hfRef == null || hfRef.length() < DIS_SERVICE_IGUID_LENGTH ) {
            hfRef = generateHardwareRef(context);
        }
        // Writes back on every call, even when the stored value was reused, using commit so the
        // write finishes before returning.
        writeHardwareRefToSharedPrefs(context, hfRef);

        return hfRef;
    }

    public static String generateFingerprint(Context context) {
        String salt = SaltGeneratorSimple.getSaltString(DIS_SERVICE_IGUID_LENGTH);
        StringBuffer sb = new StringBuffer();
        // Uses generateHardwareRef rather than the stored value, so with a rejected Android ID the
        // fingerprint rests on a new random identifier.
        sb.append(generateHardwareRef(context)).append(salt);
        return SHA256Encoder.encode(sb.toString());
    }

    public static String generateItag() {
        StringBuffer tag = new StringBuffer(DIS_SERVICE_IGUID_LENGTH);
        tag.append(DIS_CLIENT_CHANNEL_IDENTIFIER);
        // Seconds since the epoch in base 36: values from 36^5 up to just under 36^6 (about 60
        // million to 2.18 billion) give 6 digits, so "n" plus 6 digits leaves 25 random characters
        // to reach 32.
        tag.append(Long.toString(System.currentTimeMillis() / 1000, 36));
        tag.append(SaltGeneratorSimple.generateRandomStringOfLengthFromChars(DIS_SERVICE_IGUID_LENGTH  - tag.length(), BASE_36_CHARS));
        return tag.toString();
    }

    public static String readHardwareRefFromSharedPrefs( Context context ) {
        SharedPreferences settings = context.getSharedPreferences(SharedPreferencesAdapter.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        return  settings.getString("mdis_savingHardwareRef",null);
    }

    public static void writeHardwareRefToSharedPrefs(Context context, String hfRef){
        SharedPreferences settings = context.getSharedPreferences(SharedPreferencesAdapter.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor theEdit = settings.edit();
        theEdit.putString("mdis_savingHardwareRef",hfRef);
        theEdit.commit();

    }

    public static String getHardwareRefFunction() {
        return HARDWARE_REF_FUNCTION;
    }
}
