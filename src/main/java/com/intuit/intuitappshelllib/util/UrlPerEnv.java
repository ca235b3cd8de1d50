/*
 * Holds one URL per deployment environment and returns the one matching the requested environment,
 * falling back to the PROD URL for any other value.
 */
package com.intuit.intuitappshelllib.util;

import com.intuit.intuitappshelllib.config.EnvironmentType;

public class UrlPerEnv {
    public String QA;
    public String E2E;
    public String PROD;

    public String getUrlForEnvironment(EnvironmentType environment) {
        switch (environment) {
            case PROD:
                return PROD;
            case QA:
                return QA;
            case E2E:
                return E2E;
            default:
                return PROD;
        }
    }
}
