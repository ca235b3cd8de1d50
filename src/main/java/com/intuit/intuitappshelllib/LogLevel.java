package com.intuit.intuitappshelllib;

/**
 * Shell log levels; a lower value is more severe. Logger prints a line when its level's value is
 * at most the current level's.
 */
public enum LogLevel {
    FATAL(0),
    ERROR(1),
    WARN(2),
    INFO(3),
    DEBUG(4);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
