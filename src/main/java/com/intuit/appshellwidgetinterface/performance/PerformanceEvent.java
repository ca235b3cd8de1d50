package com.intuit.appshellwidgetinterface.performance;

import java.util.HashMap;
import java.util.Map;

/**
 * A metric with the context it was measured in, as handed to the performance delegate.
 */
public class PerformanceEvent<T extends BaseMetric> {
    public final T metric;
    public final Map<String, String> additionalInfo;

    public PerformanceEvent(T metric, Map<String, String> additionalInfo) {
        this.metric = metric;
        this.additionalInfo = additionalInfo != null ? additionalInfo : new HashMap<String, String>();
    }
}
