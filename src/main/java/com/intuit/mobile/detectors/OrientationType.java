package com.intuit.mobile.detectors;

/**
 * The orientation OrientationDetector reports. Its values are made by the native detector
 * (scanbot-detector), which is not in the sources; no Java code names one.
 */
public enum OrientationType {
}
