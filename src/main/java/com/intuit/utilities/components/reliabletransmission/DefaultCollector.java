package com.intuit.utilities.components.reliabletransmission;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes up to the configured number of items, oldest first; once the store holds that many (or
 * when asked to ignore the size) it takes them all. While one collection is being taken out of
 * the store, the next waits.
 */
public class DefaultCollector implements Collector {
    private boolean itemStoreGetAllItemsRunning = false;

    @Override
    public synchronized List<Item> collect(SQLiteItemStore itemStore, RTConfiguration configuration, boolean ignoreItemQueueSize) {
        while (itemStoreGetAllItemsRunning) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return new ArrayList<>();
            }
        }
        if (!ignoreItemQueueSize && itemStore.getOverallItemCount() < configuration.getMaxItemQueueSize()) {
            return new ArrayList<>();
        }
        List<Item> items = ignoreItemQueueSize ? itemStore.getAllItems() : itemStore.getAllItems(configuration.getMaxItemQueueSize());
        // Held until the queue has deleted these items from the store.
        itemStoreGetAllItemsRunning = !items.isEmpty();
        return items;
    }

    public synchronized void setItemStoreGetAllItemsRunning(boolean running) {
        itemStoreGetAllItemsRunning = running;
        notifyAll();
    }
}
