/*
 * Room access to NetworkRequestStore, where insert replaces a row with the same id, and delete and
 * update match rows by id.
 */
package com.intuit.utilities.components.reliabletransmission;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface NetworkRequestDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNetworkRequest(NetworkRequest networkRequest);

    @Delete
    int deleteNetworkRequests(NetworkRequest... networkRequests);

    @Update
    void updateNetworkRequest(NetworkRequest networkRequest);

    /**
     * With ItemQueue's limit of 2, this returns at most the two idle requests with the earliest
     * retryTime, with ties broken by the older timeStamp.
     */
    @Query("SELECT * FROM NetworkRequestStore WHERE dispatchInProgress == 0 ORDER BY retryTime , timeStamp ASC LIMIT :limit")
    NetworkRequest[] getRequestsNotInProgress(int limit);

    @Query("DELETE From NetworkRequestStore WHERE id IN (SELECT id FROM NetworkRequestStore ORDER BY timeStamp LIMIT 1)")
    int deleteOldestNetworkRequest();
}
