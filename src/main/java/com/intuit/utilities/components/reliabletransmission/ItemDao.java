/*
 * Room queries over ItemStore. Inserting an Item whose uniqueId already exists replaces that row,
 * reads return items oldest timeStamp first, and deleteOldestItem removes at most one row,
 * returning 0 on an empty table.
 */
package com.intuit.utilities.components.reliabletransmission;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface ItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Item t);

    @Delete
    int deleteItems(Item... t);

    @Query("SELECT * FROM ItemStore ORDER BY timeStamp ASC")
    Item[] getAllItems();

    @Query("SELECT * FROM ItemStore ORDER BY timeStamp ASC LIMIT :limit")
    Item[] getAllItems(int limit);

    @Query("DELETE FROM ItemStore")
    int purgeAll();

    @Query("DELETE From ItemStore WHERE uniqueId IN (SELECT uniqueId FROM ItemStore ORDER BY timeStamp LIMIT 1)")
    int deleteOldestItem();

    @Query("SELECT COUNT(uniqueId) FROM ItemStore")
    int getOverallItemCount();

}
