/*
 * Metric carrying just a name, held in a public mutable field.
 */
package com.intuit.appshellwidgetinterface.performance;

/**
 * A named metric.
 */
public class BaseMetric {
    public String mName;

    public BaseMetric(String name) {
        mName = name;
    }
}
