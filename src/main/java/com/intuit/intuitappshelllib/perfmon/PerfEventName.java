package com.intuit.intuitappshelllib.perfmon;

/**
 * The spans the perf module measures.
 */
public enum PerfEventName {
    widgetCreateEndToEnd,
    webShellCoreLoad,
    webWidgetLoad,
    widgetLoadEndToEnd,
    webWidgetPreload,
    hydration
}
