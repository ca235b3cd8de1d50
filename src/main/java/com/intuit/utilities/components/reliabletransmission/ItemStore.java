/*
 * Declares what a queue's storage offers for its two kinds of record: items, with counts, limited
 * or full reads and deletions; and network requests, with insert, update, delete and a limited
 * read of those not in progress.
 */
package com.intuit.utilities.components.reliabletransmission;

import java.util.List;

/**
 * Where a queue keeps its items and the requests not yet delivered.
 */
public interface ItemStore {
    void insert(Item item);

    int getCurrentItemStoreSize();

    int getCurrentNetworkRequestStoreSize();

    int getOverallItemCount();

    List<Item> getAllItems(int limit);

    List<Item> getAllItems();

    int purgeAll();

    int deleteItems(List<Item> items);

    int deleteOldestItem();

    int deleteOldestNetworkRequest();

    void insertNetworkRequest(NetworkRequest networkRequest);

    void updateNetworkRequest(NetworkRequest networkRequest);

    int deleteNetworkRequests(NetworkRequest... networkRequests);

    List<NetworkRequest> getRequestsNotInProgress(int limit);
}
