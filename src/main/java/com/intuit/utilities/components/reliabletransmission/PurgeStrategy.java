package com.intuit.utilities.components.reliabletransmission;

/**
 * What a queue drops when its store is full or a request is given up.
 */
public interface PurgeStrategy {
    int getMaxStorageInBytes();

    void onStorageLimitExceeded(ItemQueue itemQueue);

    void onRetryCountExceeded(ItemQueue itemQueue, NetworkRequest networkRequest);
}
