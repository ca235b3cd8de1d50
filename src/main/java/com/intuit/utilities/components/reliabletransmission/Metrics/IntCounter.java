/*
 * Keeps a sliding window of the last size integers with a running sum; once the window is full,
 * each new value pushes out the oldest.
 */
package com.intuit.utilities.components.reliabletransmission.Metrics;

import java.util.LinkedList;
import java.util.Queue;

class IntCounter {
    private Queue<Integer> queue = new LinkedList<>();
    private int sum;
    private int size;

    IntCounter(int size) {
        this.size = size;
        sum = 0;
    }

    void count(int val) {
        sum += val;
        if (queue.size() == size) {
            sum -= queue.poll();
        }
        queue.add(val);
    }

    int getAverage() {
        if (queue.size() == 0) {
            return 0;
        }
        // The sum is cast to double so the division keeps its fraction before rounding up: values
        // 3 and 4 give 3.5, returned as 4.
        return (int)Math.ceil((double)sum / queue.size());
    }

    void reset() {
        sum = 0;
        queue.clear();
    }
}
