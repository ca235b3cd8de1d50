/*
 * Room database over item and network request tables that fulfils ItemStore by handing each call
 * to the matching generated DAO. The two size totals instead run raw SUM queries through the open
 * helper. Room generates the concrete subclass and the DAO bodies, and several methods are
 * synchronized on this instance.
 */
package com.intuit.utilities.components.reliabletransmission;

import android.database.Cursor;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.List;

/**
 * The entity list and version fix the schema, and the type converters let Room store field types
 * it cannot map by itself.
 */
@Database(entities = {Item.class, NetworkRequest.class},exportSchema = false, version = 2)
@TypeConverters({NetworkRequestTypeConverter.class, ItemTypeConverter.class})
public abstract class SQLiteItemStore extends RoomDatabase implements ItemStore {
    public abstract ItemDao getItemStoreDao();
    public abstract NetworkRequestDao getNetworkRequestDao();

    public void insert(Item item) {
        try {
            getItemStoreDao().insert(item);
        } catch(Exception e) {
            // The exception is logged and swallowed, so the caller cannot tell whether the item
            // was stored.
            Log.e("ReliableTransmission", " SQLiteItemStore insert exception: " + e.fillInStackTrace());
        }
    }

    public synchronized int getCurrentItemStoreSize() {
        Cursor cursor = null;
        try {
            SupportSQLiteDatabase db = getOpenHelper().getReadableDatabase();
            cursor = db.query("SELECT SUM(objectSize) From ItemStore");
            // An aggregate SUM returns one row even on an empty table, so -1 comes back only if
            // the query yields no row at all.
            if(cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return -1;
        }
        finally {
            // Runs on every path, including the early return of the sum, so the cursor is always
            // closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized int getCurrentNetworkRequestStoreSize() {
        Cursor cursor = null;
        try {
            SupportSQLiteDatabase db = getOpenHelper().getReadableDatabase();
            cursor = db.query("SELECT SUM(objectSize) From NetworkRequestStore");
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized int getOverallItemCount() {
        return getItemStoreDao().getOverallItemCount();
    }

    public synchronized List<Item> getAllItems(int limit) {
        // Arrays.asList wraps the DAO's array in a fixed-size list, so callers cannot add to or
        // remove from it.
        return Arrays.asList(getItemStoreDao().getAllItems(limit));
    }

    public synchronized List<Item> getAllItems() {
        return Arrays.asList(getItemStoreDao().getAllItems());
    }

    public int purgeAll() {
        return getItemStoreDao().purgeAll();
    }

    public synchronized int deleteItems(List<Item> items) {
        // The list is copied into an array for the DAO delete, which returns how many rows it
        // removed.
        return getItemStoreDao().deleteItems(items.toArray(new Item[items.size()]));
    }

    public int deleteOldestItem() {
        return getItemStoreDao().deleteOldestItem();
    }

    public int deleteOldestNetworkRequest() {
        return getNetworkRequestDao().deleteOldestNetworkRequest();
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertNetworkRequest(NetworkRequest networkRequest) {
        getNetworkRequestDao().insertNetworkRequest(networkRequest);
    }

    @Update
    public void updateNetworkRequest(NetworkRequest networkRequest) {
        getNetworkRequestDao().updateNetworkRequest(networkRequest);
    }

    @Delete
    public int deleteNetworkRequests(NetworkRequest... networkRequests) {
        return getNetworkRequestDao().deleteNetworkRequests(networkRequests);
    }

    // Returns a fixed-size list of at most limit requests picked by the DAO's not-in-progress
    // query.
    public List<NetworkRequest> getRequestsNotInProgress(int limit) {
        return Arrays.asList(getNetworkRequestDao().getRequestsNotInProgress(limit));
    }
}
