package com.intuit.intuitappshelllib.perfmon;

import com.intuit.appshellwidgetinterface.widget.IWidget;

/**
 * Measures spans of the shell's work, per widget (null for the shell itself).
 */
public interface IPerfMonModule {
    void start(PerfEventName eventName, IWidget widget);

    void start(PerfEventName eventName, IWidget widget, Long startTime);

    void end(PerfEventName eventName, IWidget widget);

    void addWebPerformanceData(String data, IWidget widget);
}
