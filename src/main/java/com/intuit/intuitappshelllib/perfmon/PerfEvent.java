package com.intuit.intuitappshelllib.perfmon;

/**
 * One measured span, in milliseconds.
 */
public class PerfEvent {
    public long startTime;
    public long endTime;
    public String widgetId;
    public String eventName;
}
