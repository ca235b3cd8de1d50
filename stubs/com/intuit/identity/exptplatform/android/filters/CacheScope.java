/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.filters;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Which experiments the client caches: by country, application and business unit.
 */
public class CacheScope {
    private final Set<String> countries = new LinkedHashSet<>();
    private final Set<String> applicationNames = new LinkedHashSet<>();
    private final Set<String> businessUnits = new LinkedHashSet<>();

    public void addCountry(String country) {
        countries.add(country);
    }

    public void addApplicationName(String applicationName) {
        applicationNames.add(applicationName);
    }

    public void addBusinessUnit(String businessUnit) {
        businessUnits.add(businessUnit);
    }
}
