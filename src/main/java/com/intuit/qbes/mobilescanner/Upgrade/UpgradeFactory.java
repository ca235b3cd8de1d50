package com.intuit.qbes.mobilescanner.Upgrade;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UpgradeFactory {

    public static String TAG = "UpgradeFactory";

    /**
     Returns a list of upgrade scripts to run
     @param oldVersion: Migrate from this version
     @param newVersion: ... to this version
     */
    public static List<String> getUpdateScriptFiles(int oldVersion, int newVersion) {
        List<String> scripts = new ArrayList<>();
        Log.d(TAG, "Updating table from " + oldVersion + " to "
                + newVersion);
        try {
            // Build a list of update scripts to run
            while (oldVersion < newVersion) {
                /** prefix for update script names
                 * incremental updates will be [prefix_oldVersion_to_newVersion.sql] */
                String DB_UPDATE_SCRIPT_PREFIX = "from_";
                // ++oldVersion is evaluated after the first oldVersion in the concatenation, so
                // the name holds both ends of the step and the loop advances.
                String scriptFileName = DB_UPDATE_SCRIPT_PREFIX + oldVersion + "_to_" + (++oldVersion) + ".sql";
                scripts.add(scriptFileName);
                Log.d(TAG, "Looking for migration file: " + scriptFileName);
            }
        } catch (Exception exception) {
            Log.e(TAG, "Exception running upgrade script:", exception);
        }

        return scripts;
    }

}
