package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.performance.PerformanceEvent;

/**
 * Receives the performance metrics measured in the shell and its widgets.
 */
public interface IPerformanceDelegate extends IDelegate {
    void sendMetrics(PerformanceEvent performanceEvent);
}
