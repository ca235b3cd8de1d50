package com.intuit.intuitappshelllib.util;

import com.intuit.intuitappshelllib.Enum.Feature;

import java.util.HashMap;

public class FeatureFlag {

    /**
     * Flags are per instance, so separate FeatureFlag objects do not share state.
     */
    private HashMap<Feature, Boolean> featureFlagMap = new HashMap<>();

    public FeatureFlag() {
        // Defaults are SHELL_INTERNAL_TIMING on and HYDRATE_WEBSESSION_ASYNC off.
        featureFlagMap.put(Feature.SHELL_INTERNAL_TIMING, true);
        featureFlagMap.put(Feature.HYDRATE_WEBSESSION_ASYNC, false);
    }

    /**
     * Enable requested feature
     * @param feature request feature
     */
    public void enable(Feature feature) {
        featureFlagMap.put(feature, true);
    }

    /**
     * Disable requested feature
     * @param feature request feature
     */
    public void disable(Feature feature) {
        featureFlagMap.put(feature, false);
    }

    /**
     * Is feature enabled
     * @param feature request feature
     * @return true: enable feature else disable
     */
    public boolean isEnabled(Feature feature) {
        // Features never set read as false. Only true or false is ever stored, so the unboxing is
        // never null.
        if (featureFlagMap.containsKey(feature)) {
            return featureFlagMap.get(feature).booleanValue();
        }
        return false;
    }
}
