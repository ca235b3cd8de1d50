package com.intuit.appshellwidgetinterface.sandbox;

/**
 * How the host app was built.
 */
public enum BuildType {
    debug,
    release;

    /**
     * Case is ignored; an unknown or null name gives null.
     */
    public static BuildType parse(String name) {
        for (BuildType buildType : values()) {
            if (buildType.name().equalsIgnoreCase(name)) {
                return buildType;
            }
        }
        return null;
    }
}
