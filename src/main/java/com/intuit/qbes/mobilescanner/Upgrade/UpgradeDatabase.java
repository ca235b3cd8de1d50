/*
 * Applies SQL migration scripts stored in the app's assets to an open SQLite database.
 * startUpgrade walks the given asset paths in list order, readAndExecuteSQLScript opens each one
 * through the context's AssetManager, and executeSQLScript splits the text into statements and
 * runs them inside one transaction per script. Failures are logged, not thrown, so a failed script
 * is skipped and the next one still runs.
 */
package com.intuit.qbes.mobilescanner.Upgrade;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class UpgradeDatabase {

    private SQLiteDatabase db;
    private Context context;
    public static String TAG = "UpgradeDatabase";

    public UpgradeDatabase(@NonNull SQLiteDatabase db, @NonNull Context context) {
        this.db = db;
        this.context = context;
    }

    /**
     Start the upgrade process
     @param migrationFiles: A list of .sql files to apply in order
     */
    public void startUpgrade(@NonNull List<String> migrationFiles) {
        // A null or empty list returns at once, so no asset is opened and no transaction is
        // started.
        if (migrationFiles == null || migrationFiles.size() == 0) {
            return;
        }
        for (int i = 0; i < migrationFiles.size(); i++) {
            String scriptPath = migrationFiles.get(i);
            this.readAndExecuteSQLScript(scriptPath);
        }
    }


    /**
     * A missing asset makes open throw IOException, which is only logged; the reader, when one was
     * created, is closed in finally on both paths.
     */
    private void readAndExecuteSQLScript(String scriptPath) {
        if (TextUtils.isEmpty(scriptPath)) {
            Log.d(TAG, "SQL script file name is empty");
            return;
        }
        Log.d(TAG, "Script found. Executing...");
        AssetManager assetManager = context.getAssets();
        BufferedReader reader = null;
        try {
            InputStream stream = assetManager.open(scriptPath);
            reader = new BufferedReader(new InputStreamReader(stream));
            executeSQLScript(reader);
        } catch (IOException e) {
            Log.e(TAG, "IOException:", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException:", e);
                }
            }
        }
    }

    /**
     * Lines are gathered until one ends with a semicolon, then the buffered text runs as one
     * statement; for example "CREATE TABLE t (" followed by "a INTEGER);" executes as one
     * statement. Text after the last semicolon is never executed.
     */
    private void executeSQLScript(BufferedReader reader) throws IOException {
        String line;
        StringBuilder statement = new StringBuilder();
        db.beginTransaction();
        try {
            while ((line = reader.readLine()) != null) {
                statement.append(line);
                statement.append("\n");
                if (line.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement = new StringBuilder();
                }
            }
            // Reached only if every statement ran; a SQLiteException, or an IOException from
            // readLine that passes up to the caller, skips this, so endTransaction rolls back the
            // whole script.
            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex){
            String error = String.format("%s%s", "SQLite Exception", ex.toString());
            Log.d(TAG, error);
        }
        finally {
            db.endTransaction();
        }
    }

}
