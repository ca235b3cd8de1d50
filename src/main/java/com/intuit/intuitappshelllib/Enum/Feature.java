package com.intuit.intuitappshelllib.Enum;

/**
 * Switches kept in FeatureFlag.
 */
public enum Feature {
    SHELL_INTERNAL_TIMING,
    HYDRATE_WEBSESSION_ASYNC
}
