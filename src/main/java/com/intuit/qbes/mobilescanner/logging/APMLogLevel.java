package com.intuit.qbes.mobilescanner.logging;

/**
 * Determines which log level to use when sending a message to the APM console.
 */
public enum APMLogLevel {

    /**
     * A lower value is more severe. logMessage keeps levels at or below the console threshold.
     */
    FATAL(0),
    ERROR(1),
    WARN(2),
    INFO(3),
    DEBUG(4);

    private final int value;


    APMLogLevel(int value) {
        this.value = value;
    }


    public int getValue() {
        return value;
    }

}
