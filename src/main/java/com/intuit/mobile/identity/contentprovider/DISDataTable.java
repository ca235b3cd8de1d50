/*
 * Holds the SQLite schema for the single disdata table, plus the create and upgrade steps that the
 * database helper delegates to.
 */
package com.intuit.mobile.identity.contentprovider;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * A utility class to create and upgrade the tables database
 *
 */
public class DISDataTable {

    public static final String TABLE_DISDATA = "disdata";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_CP_OF_RECORD = "shared_resource_master_content_provider";
    /**
     * Each row has an autoincrement id, free text data and a required text column naming the
     * content provider of record.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_DISDATA
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DATA + " text, "
            + COLUMN_CP_OF_RECORD + " text not null);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * The version numbers are only logged; every upgrade drops the table and recreates it empty,
     * so all stored rows are lost.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(DISDataTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_DISDATA);
        onCreate(database);
    }
}
