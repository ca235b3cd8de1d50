package com.intuit.utilities.components.reliabletransmission;

import java.util.TimerTask;

/**
 * Sends what the queue holds, at each tick of its timer.
 */
public class DispatcherTimerTask extends TimerTask {
    private final ItemQueue itemQueue;

    public DispatcherTimerTask(ItemQueue itemQueue) {
        this.itemQueue = itemQueue;
    }

    @Override
    public void run() {
        itemQueue.drain();
    }
}
