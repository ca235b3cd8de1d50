package com.intuit.utilities.components.reliabletransmission;

import java.util.List;

/**
 * Picks the items of the store that go out next.
 */
public interface Collector {
    List<Item> collect(SQLiteItemStore itemStore, RTConfiguration configuration, boolean ignoreItemQueueSize);
}
