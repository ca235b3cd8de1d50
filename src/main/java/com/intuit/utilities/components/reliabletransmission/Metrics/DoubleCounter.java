/*
 * Keeps a sliding window of the most recent size values with a running sum, so the window's mean
 * comes out without rescanning it.
 */
package com.intuit.utilities.components.reliabletransmission.Metrics;

import java.util.LinkedList;
import java.util.Queue;

class DoubleCounter {
    private Queue<Long> queue = new LinkedList<>();
    private double sum;
    private int size;

    DoubleCounter(int size) {
        this.size = size;
        sum = 0;
    }

    void count(long val) {
        sum += val;
        if (queue.size() == size) {
            sum -= queue.poll();
        }
        queue.add(val);
    }

    double getAverage() {
        if (queue.size() == 0) {
            return 0;
        }
        // Rounds the mean up, then divides by 1000: values 1500 and 2500 give a mean of 2000,
        // returned as 2.0.
        return Math.ceil(sum / queue.size()) / 1000.0;
    }

    void reset() {
        sum = 0;
        queue.clear();
    }
}
