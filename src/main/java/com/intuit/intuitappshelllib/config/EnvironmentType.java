package com.intuit.intuitappshelllib.config;

/**
 * The server environment the shell and its analytics run against.
 */
public enum EnvironmentType {
    QA,
    E2E,
    PERF,
    PROD
}
