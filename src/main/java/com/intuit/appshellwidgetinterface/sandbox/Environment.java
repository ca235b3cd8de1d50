package com.intuit.appshellwidgetinterface.sandbox;

/**
 * The server environment the host app talks to.
 */
public enum Environment {
    QA,
    E2E,
    PROD;

    /**
     * Case is ignored; an unknown or null name gives null.
     */
    public static Environment parse(String name) {
        for (Environment environment : values()) {
            if (environment.name().equalsIgnoreCase(name)) {
                return environment;
            }
        }
        return null;
    }
}
