/*
 * Keeps device identity values in an in-memory string map, loads it lazily from a storage adapter
 * as JSON, and writes it back on persist. The map and the adapter are static, so every caller
 * shares them through the singleton that init creates. init must run before sharedInstance returns
 * anything other than null. The accessors change only memory; persist stamps the cache version, OS
 * release and hardware ref, then serializes the whole map. needUpdate reads those stamps to decide
 * whether a new identity is needed, and it clears stored data when it finds a listed duplicate
 * tag.
 */
package com.intuit.mobile.identity.cache;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.intuit.mobile.identity.generator.IDGenerator;
import com.intuit.mobile.identity.local.SharedPreferencesAdapter;
import com.intuit.mobile.identity.local.StorageAdapter;
import com.intuit.mobile.identity.util.VersionComparator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCache {
    public final static String DIS_CLIENT_TEMP_KEY = "mdis_temp";
    public final static String DIS_CLIENT_FINGERPRINT_KEY = "mdis_fingerprint";
    public final static String DIS_CLIENT_ITAG_KEY = "mdis_itag";
    public final static String DIS_CLIENT_RANDOMREF_KEY = "mdis_randomRef";
    public final static String DIS_CLIENT_ASSIGNEDDATE_KEY = "mdis_assignedDate";

    // Keys for file stored values only
    public final static String DIS_CLIENT_SAVING_HARDWARE_REF = "mdis_savingHardwareRef";
    public final static String DIS_CLIENT_SAVING_OS_VERSION_KEY = "mdis_savingOSVersion";
    public final static String DIS_CLIENT_SAVINGVERSION_KEY = "mdis_savingVersion";

    // Known duplicate hardware refs and tags that must not be reused
    public final static List<String> DIS_ANDROID_DUPE_HARDWARE_REFS = Arrays.asList("c248c629af1fe0a8c46b95668064c1d2952a9e91d207bc0cc3c5d584c2f7553a");
    public final static List<String> DIS_ANDROID_DUPE_TAGS = Arrays.asList("c8412c1d299f4ef98979aac0924ff8ec","c977298c2eae89e2dc99b9f36f56bb8e");

    /**
     * Shared by all instances; null means the map is not loaded yet or was just deleted, so the
     * next getCache reloads it from storage.
     */
    private static HashMap<String, String> disHash = null;
    private Context context;

    // shared instance
    private static IDCache sharedInstance;
    /**
     * Assigned only in the constructor, so it stays unset until init has built the instance.
     */
    private static StorageAdapter storageAdapter;

    protected IDCache(Context context) {
        this.context = context;
        storageAdapter = SharedPreferencesAdapter.init(context);
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static IDCache init(Context context) {
        synchronized (IDCache.class) {
            if (IDCache.sharedInstance == null) {
                IDCache.sharedInstance = new IDCache(context);
            }
        }
        return IDCache.sharedInstance;
    }

    /**
     * Returns null until init has been called.
     */
    public static IDCache sharedInstance() {
        return IDCache.sharedInstance;
    }

    /**
     * deserializeData always returns a map, so after this call disHash is non-null until
     * deleteCache runs.
     */
    private HashMap<String, String> getCache() {
        if (disHash == null) {
            disHash = initFromLocalStorage();
        }
        return disHash;
    }

    // Cases where device should create new MDIS.
    public boolean needUpdate() {
        this.getCache();
        // An empty map means nothing was stored or the stored data did not parse; in that case no
        // update is reported.
        if (disHash == null || disHash.isEmpty()) {
            // Cache hasn't been created
            return false;
        }

        // Check to see if hardwareref is in duped list.
        String savingHardwareRef = disHash.get(DIS_CLIENT_SAVING_HARDWARE_REF);
        String cachedITAG = null;
        // A duplicate hardware ref ends the check here. Either the cache is wiped and true is
        // returned, or the ref is refreshed and persisted and false is returned, skipping the
        // version checks below.
        if (savingHardwareRef != null && DIS_ANDROID_DUPE_HARDWARE_REFS.contains(savingHardwareRef)) {
            Log.i("DIS-CLIENT", "Duplicate hardware_ref detected.");
            if (disHash.containsKey(DIS_CLIENT_ITAG_KEY)) {
                cachedITAG = disHash.get(DIS_CLIENT_ITAG_KEY);
            }
            // A missing tag leaves cachedITAG null, which is not in the list, so it takes the
            // refresh branch.
            if (DIS_ANDROID_DUPE_TAGS.contains(cachedITAG)) {
                // This tag is in the dup list.  We can't use it.  Clear cache so a new MDIS gets created.
                deleteCache();
                return true;
            } else {
                // update the saved hwref to the current device value
                disHash.put(DIS_CLIENT_SAVING_HARDWARE_REF, IDGenerator.getHardwareRef(context));
                persist();
            }
            return false;
        }

        // Check for cache version upgrade
        String savingVersion = disHash.get(DIS_CLIENT_SAVINGVERSION_KEY);
        // A missing or empty version stays 0, so both no value and "1.0" compare below 1.1 and
        // return true. A non-numeric value throws NumberFormatException.
        float savingVersionFloat = 0;
        if (savingVersion != null && savingVersion.length() != 0) {
            savingVersionFloat = Float.parseFloat(savingVersion);
        }
        float currentVersion = Float.parseFloat("1.1");
        if (savingVersionFloat < currentVersion) {
            return true;
        }

        // Check for OS version upgrade
        String savingOS = disHash.get(DIS_CLIENT_SAVING_OS_VERSION_KEY);
        String currentOSVersion = Build.VERSION.RELEASE;

        VersionComparator vc = new VersionComparator();
        // A missing or empty saved OS release always forces an update. Otherwise an update is
        // forced only when the comparator returns -1 for the saved versus current release,
        // compared to a depth of two tokens.
        if (savingOS == null ||
                savingOS.length() == 0 ||
                vc.compareToMaxTokenDepth(savingOS, currentOSVersion, 2) == -1) {
            return true;
        }

        // Check for Hardware change
        String savingHwRef = disHash.get(DIS_CLIENT_SAVING_HARDWARE_REF);
        String currentHwRef = IDGenerator.getHardwareRef(context);
        // A hardware ref difference is only logged, so this branch never changes the result.
        if (savingHwRef == null ||
                savingHwRef.length() == 0 ||
                !savingHwRef.equalsIgnoreCase(currentHwRef)) {
            Log.d("DIS-CLIENT", "Hardware ref changed from saving version.  This change won't generate update.");
        }

        return false;
    }

    // Cache accessors
    public String getId(String key) {
        return getCache().get(key);
    }

    /**
     * Returns "" for an absent key, but a key stored with a null value still returns null.
     */
    public String getNonNullId(String key) {
        String value = "";
        if (getCache().containsKey(key)) {
            value = disHash.get(key);
        }
        return value;
    }

    public void setId(String key, String value) {
        getCache().put(key, value);
    }

    public void clearId (String key) {
        getCache().remove(key);
    }

    /**
     * Shallow copy, so adding or removing entries in the copy leaves the cache unchanged.
     */
    public HashMap<String, String> getCacheCopy() {
        return (HashMap<String, String>)getCache().clone();
    }

    // Serialized initialization
    private HashMap<String, String> initFromLocalStorage() {
        String legacyDataString = storageAdapter.readFromLocalStorage();
        return deserializeData(legacyDataString);
    }

    /**
     * These stamps are the values needUpdate reads back. Any unsaved setId changes are written
     * too, because the whole map is serialized.
     */
    public void persist() {
        setId(DIS_CLIENT_SAVINGVERSION_KEY, "1.1");
        setId(DIS_CLIENT_SAVING_OS_VERSION_KEY, Build.VERSION.RELEASE);
        setId(DIS_CLIENT_SAVING_HARDWARE_REF, IDGenerator.getHardwareRef(context));
        String serializedCache = serializeData();
        storageAdapter.writeToLocalStorage(serializedCache);
    }

    /**
     * Clearing disHash makes the next access reload from storage after this null write.
     */
    public void deleteCache() {
        disHash = null;
        storageAdapter.writeToLocalStorage(null);
    }

    private String serializeData() {
        String s = "";
        // A null or empty map serializes to "", and that is what gets written.
        if (disHash != null && !disHash.isEmpty()) {
            JSONObject jsonObject = new JSONObject(disHash);
            s = jsonObject.toString();
        }
        return s;
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, String> deserializeData (String data) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Null data yields an empty map. A JSON error is logged and the entries added before it
        // are returned. A non-string value throws ClassCastException, which is not caught here.
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                Iterator<String> iterator = jsonObject.keys();
                while(iterator != null && iterator.hasNext()) {
                    String key = iterator.next();
                    hashMap.put(key, (String)jsonObject.get(key));
                }
            } catch (JSONException ex) {
                Log.e("DIS-CLIENT", ex.getLocalizedMessage());
            }

        }
        return hashMap;
    }
}
