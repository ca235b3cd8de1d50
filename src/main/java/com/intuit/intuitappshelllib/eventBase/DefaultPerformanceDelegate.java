/*
 * Tracks AppDynamics timers per metric name. A metric with no end time starts a timer and is kept
 * as running. A later metric with the same name and an end time stops that timer and reports the
 * duration, net of recorded interruptions. Backgrounding adds an open interruption to every
 * running metric, and foregrounding closes them with the given date. All timer methods synchronize
 * on the delegate.
 */
package com.intuit.intuitappshelllib.eventBase;

import com.appdynamics.eumagent.runtime.Instrumentation;
import com.intuit.appshellwidgetinterface.performance.PerformanceEvent;
import com.intuit.appshellwidgetinterface.performance.PerformanceMetric;
import com.intuit.appshellwidgetinterface.sandbox.AbstractPerformanceDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports metrics to AppDynamics. A metric sent without an end time is a running timer (an
 * AppDynamics timer too) until one with the same name ends it; while the app is in the background
 * the running timers record a background interruption.
 */
public class DefaultPerformanceDelegate extends AbstractPerformanceDelegate {
    static final String FOREGROUND_METRIC = "AppCameToForeground";

    /**
     * Running metrics keyed by name. A second start under the same name replaces the first one's
     * entry.
     */
    private final Map<String, PerformanceMetric> running = new LinkedHashMap<>();
    /**
     * Interruptions opened by the latest backgrounding, waiting for their end time.
     */
    private final List<PerformanceMetric> interruptions = new ArrayList<>();

    public DefaultPerformanceDelegate() {
    }

    public DefaultPerformanceDelegate(ISandbox sandbox) {
        setSandbox(sandbox);
    }

    @Override
    public synchronized void sendMetrics(PerformanceEvent performanceEvent) {
        // Metrics of any other type are dropped without a report.
        if (!(performanceEvent.metric instanceof PerformanceMetric)) {
            return;
        }
        PerformanceMetric metric = (PerformanceMetric) performanceEvent.metric;
        if (metric.getEndTime() == null) {
            running.put(metric.mName, metric);
            Instrumentation.startTimer(metric.mName);
            return;
        }
        PerformanceMetric started = running.remove(metric.mName);
        if (started != null) {
            Instrumentation.stopTimer(metric.mName);
        }
        // Reports duration minus this metric's interrupted time, minus the started metric's
        // interrupted time when that is a different object. For example, 5000 with 1200
        // interrupted on the started metric gives 3800. An end with no matching start is reported
        // with no timer stop.
        Instrumentation.reportMetric(metric.mName, metric.getDuration() - metric.getInteruptedDuration() - (started != null && started != metric ? started.getInteruptedDuration() : 0));
    }

    public synchronized void stopAllTimers() {
        for (String name : running.keySet()) {
            Instrumentation.stopTimer(name);
        }
        running.clear();
        interruptions.clear();
    }

    public synchronized void interruptAllTimersByBackgrounding(Date date) {
        // Cleared first, so foregrounding closes only the interruptions of this backgrounding.
        interruptions.clear();
        for (PerformanceMetric metric : running.values()) {
            PerformanceMetric interruption = new PerformanceMetric(metric.mName, date, null);
            metric.addInterruption(interruption, PerformanceMetric.InterruptionReason.BACKGROUNDED);
            interruptions.add(interruption);
        }
    }

    public synchronized void resumeAllTimersByForegrounding(Date date) {
        for (PerformanceMetric interruption : interruptions) {
            interruption.setEndTime(date);
        }
        interruptions.clear();
    }

    public void onBecameForeground(Date date) {
        // Leaves a breadcrumb of the metric name plus the date in epoch milliseconds rather than a
        // timer.
        Instrumentation.leaveBreadcrumb(FOREGROUND_METRIC + " " + date.getTime());
    }
}
