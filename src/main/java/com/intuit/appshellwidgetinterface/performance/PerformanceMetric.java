package com.intuit.appshellwidgetinterface.performance;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/*
 * This class holds information about a performance metric's name, start date, end date, and any interruptions that occurred during it's duration.
 */

public class PerformanceMetric extends BaseMetric {

    /**
     * NONE marks a plain performance metric. Any other reason marks the metric as an interruption.
     */
    public enum InterruptionReason {
        NONE,
        BACKGROUNDED,
        NETWORK,
        NAVIGATION
    }

    public enum EventType {
        INTERRUPTION("Interruption"),
        PERFORMANCE("Performance");

        private final String value;

        EventType(String type) {
            value = type;
        }

        public String getValue() {
            return this.value;
        }
    }

    /* Local Member Variables */
    public String mName;
    public Date mStartTime;
    public Date mEndTime;
    /**
     * Interruptions are kept in the order they were added. Only addInterruption writes to this
     * list.
     */
    private LinkedList<PerformanceMetric> interruptions = new LinkedList<>();

    /**
     * eventType and interruptionReason change together, only through setInterruptionType.
     */
    private EventType eventType = EventType.PERFORMANCE;
    private InterruptionReason interruptionReason = InterruptionReason.NONE;

    // This boolean can be used as an indicator as to whether
    // this event contains at least one backgrounding interruption
    // note that an overlapping backgrounding interruption will not necessarily overwrite the reason for the said interruption
    private boolean hadBackgroundInterruption = false;

    // This boolean can be used as an indicator as to whether this even contains at least one network interruption
    //  note that an overlapping network interruption will not necessarily overwrite the reason for the said interruption
    private boolean hadNetworkInterruption = false;

    // This boolean can be used as an indicator as to whether this event contains at least one navigation interruption
    // note that an overlapping navigation interruption will not necessarily overwrite the reason for the said interruption
    private boolean hadNavigationInterruption = false;

    /* Constructor */
    public PerformanceMetric(String name, Date startTime, Date endTime) {
        super(name);
        mName = name;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    // Set and return the current clock time of the event start time
    public Date startTimer() {
        // Overwrites any start time already set. Calling it again restarts the measurement.
        mStartTime = new Date();
        return mStartTime;
    }

    // Set and return the current clock time of the event end time
    public Date endTimer() {
        mEndTime = new Date();
        return mEndTime;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    /*Utility Functions*/

    // Returns the difference between event start time and event end time
    public long getDuration() {
        // Needs both times to be non-null, or it throws NullPointerException. For example, start
        // 1000 ms and end 1250 ms give 250.
        return (mEndTime.getTime() - mStartTime.getTime());

    }

    // Sums the duration of all interruptions
    public long getInteruptedDuration() {
        // Interruptions without valid times are skipped, not counted as zero-length errors.
        Long sumInterupt = 0L;
        if (interruptions.size() > 0) {
            for (PerformanceMetric m : interruptions) {
                if (m.hasValidTimes()) {
                    // Overlapping interruptions are each counted in full. Spans 0–300 ms and
                    // 200–500 ms sum to 600 ms, which is more than the 500 ms they cover.
                    sumInterupt += m.getDuration();
                }
            }
        }
        return sumInterupt;
    }

    public boolean hasValidTimes() {
        // Equal start and end times count as valid, with a duration of 0.
        if ((mStartTime != null && mEndTime != null) &&
                (mEndTime.getTime() >= mStartTime.getTime())) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns whether this event contains
     * at least one backgrounding interruption
     */
    public boolean hadBackgroundInterruption() {
        return hadBackgroundInterruption;
    }

    /**
     * Returns whether this event contains
     * at least one network interruption
     */
    public boolean hadNetworkInterruption() {
        return hadNetworkInterruption;
    }

    /**
     * Returns whether this event contains
     * at least one navigation interruption
     */
    public boolean hadNavigationInterruption() {
        return hadNavigationInterruption;
    }

    public List<PerformanceMetric> getImmutableInterruptionsList() {
        // This is a read-only view, not a copy, so later additions show through it.
        return Collections.unmodifiableList(interruptions);
    }

    public void addInterruption(PerformanceMetric interruption) {
        InterruptionReason interruptionReason = interruption.interruptionReason;
        // A metric that is not an interruption, or that has reason NONE, is dropped silently, and
        // no flag changes.
        if (!interruption.eventType.equals(EventType.INTERRUPTION ) || interruption.interruptionReason.equals(InterruptionReason.NONE)) {
            return;
        }

        if (InterruptionReason.BACKGROUNDED.equals(interruptionReason)) {
            // These flags are only ever set to true. Nothing in this class resets them.
            hadBackgroundInterruption = true;
        } else if (InterruptionReason.NETWORK.equals(interruptionReason)) {
            hadNetworkInterruption = true;
        } else if (InterruptionReason.NAVIGATION.equals(interruptionReason)) {
            hadNavigationInterruption = true;
        }

        interruptions.add(interruption);
    }

    public void addInterruption(PerformanceMetric interruption, InterruptionReason interruptionReason) {
        // This changes the passed metric's own type and reason before it is checked and added.
        interruption.setInterruptionType(interruptionReason);
        addInterruption(interruption);
    }

    public Boolean getInterrupted() {
        return interruptions.size() > 0;
    }

    public EventType getEventType() {
        return eventType;
    }

    public InterruptionReason getInterruptionReason() {
        return interruptionReason;
    }

    public PerformanceMetric setInterruptionType(InterruptionReason interruptionType) {
        // A null interruptionType throws NullPointerException here.
        if (interruptionType.equals(InterruptionReason.NONE)) {
            eventType = EventType.PERFORMANCE;
        } else {
            eventType = EventType.INTERRUPTION;
        }
        interruptionReason = interruptionType;
        return this;
    }
}
