package com.intuit.mobile.identity.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DISDatabaseHelper extends SQLiteOpenHelper {

    // Database fields
    private static final String DATABASE_NAME = "disdata.db";
    /**
     * Raising this runs onUpgrade, which discards all stored data.
     */
    private static final int DATABASE_VERSION = 1;

    public DISDatabaseHelper(Context context) {
        // A null factory means the default cursors are used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
        DISDataTable.onCreate(database);
    }

    // Method is called during an upgrade of the database,
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        DISDataTable.onUpgrade(database, oldVersion, newVersion);
    }

}
