package com.intuit.appshellwidgetinterface.Analytics;

/**
 * The Segment call an event is sent as; any event without one is sent as a track.
 */
public enum SegmentType {
    PAGE,
    SCREEN,
    IDENTIFY,
    ALIAS,
    GROUP
}
