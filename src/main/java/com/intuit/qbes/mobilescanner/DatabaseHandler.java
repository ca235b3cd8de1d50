package com.intuit.qbes.mobilescanner;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.intuit.qbes.mobilescanner.Upgrade.UpgradeDatabase;
import com.intuit.qbes.mobilescanner.Upgrade.UpgradeFactory;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;

/**
 * The app's warehouse database: the tables of TableDetails, upgraded by the Upgrade scripts.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "MobileScanner.db";

    private final Context context;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, Constants.DATABASE_VERSION_FIFTH);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String createTable : TableDetails.TABLELIST) {
            db.execSQL(createTable);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new UpgradeDatabase(db, context).startUpgrade(UpgradeFactory.getUpdateScriptFiles(oldVersion, newVersion));
    }

    /**
     * The paired company file, or null when the device is not paired.
     */
    public CompanyFileDetails getDetails() {
        try (Cursor cursor = getReadableDatabase().query("CompanyFileInfo",
                new String[]{"companyId", "extDeviceId", "companyName", "selectedUser"}, null, null, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new CompanyFileDetails(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3));
        }
    }
}
