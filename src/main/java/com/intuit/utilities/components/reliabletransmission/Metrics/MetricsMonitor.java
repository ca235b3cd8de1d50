package com.intuit.utilities.components.reliabletransmission.Metrics;

import com.intuit.utilities.components.reliabletransmission.RTConfiguration;

/**
 * Counts what a queue does: inserts, retries, batches dropped, and the recent batch sizes and
 * dispatch intervals (averaged over the last WINDOW).
 */
public class MetricsMonitor {
    static final int WINDOW = 10;

    private int maxItemQueueSize;
    private int intervalSeconds;
    private int insertCount;
    private int retryCount;
    private int batchDeletedDueToRetry;
    private long lastDispatch;
    private final IntCounter batchSizes = new IntCounter(WINDOW);
    private final DoubleCounter dispatchIntervals = new DoubleCounter(WINDOW);

    public synchronized void setConfigurationValues(RTConfiguration configuration) {
        maxItemQueueSize = configuration.getMaxItemQueueSize();
        intervalSeconds = configuration.getIntervalSeconds();
    }

    public synchronized void incrementInsertCount() {
        insertCount++;
    }

    public synchronized void incrementRetrycount() {
        retryCount++;
    }

    public synchronized void incrementBatchDeletedDueToRetry() {
        batchDeletedDueToRetry++;
    }

    /**
     * Takes the time of a dispatch; the interval since the one before is averaged in seconds.
     */
    public synchronized void setActualDispatchInterval(long dispatchTime) {
        if (lastDispatch != 0) {
            dispatchIntervals.count(dispatchTime - lastDispatch);
        }
        lastDispatch = dispatchTime;
    }

    public synchronized void setBatchSize(int batchSize) {
        batchSizes.count(batchSize);
    }

    @Override
    public synchronized String toString() {
        return "MetricsMonitor{maxItemQueueSize=" + maxItemQueueSize + ", intervalSeconds=" + intervalSeconds
                + ", inserts=" + insertCount + ", retries=" + retryCount + ", batchesDeletedDueToRetry=" + batchDeletedDueToRetry
                + ", averageBatchSize=" + batchSizes.getAverage() + ", averageDispatchIntervalSeconds=" + dispatchIntervals.getAverage() + "}";
    }
}
