package com.intuit.utilities.components.reliabletransmission;

/**
 * The store may hold 250000 bytes per item of a full queue; past that the oldest item (and the
 * oldest request) goes. A request given up is deleted.
 */
public class DefaultPurgeStrategy implements PurgeStrategy {
    private final RTConfiguration configuration;

    public DefaultPurgeStrategy(RTConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public int getMaxStorageInBytes() {
        return 250000 * Math.max(1, configuration.getMaxItemQueueSize());
    }

    @Override
    public void onStorageLimitExceeded(ItemQueue itemQueue) {
        itemQueue.getItemStore().deleteOldestItem();
        itemQueue.getItemStore().deleteOldestNetworkRequest();
    }

    @Override
    public void onRetryCountExceeded(ItemQueue itemQueue, NetworkRequest networkRequest) {
        itemQueue.getItemStore().deleteNetworkRequests(networkRequest);
    }
}
