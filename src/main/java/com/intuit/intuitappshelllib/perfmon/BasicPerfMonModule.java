/*
 * Times spans keyed by event name and widget id. start records an open TrackData, and end removes
 * it, stamps the end time and, when tracking is on, appends it to the file. addWebPerformanceData
 * appends raw text to the same file. Each write opens the file in append mode and closes it again.
 * The methods that touch the map or the file are synchronized, so lines from different threads do
 * not interleave.
 */
package com.intuit.intuitappshelllib.perfmon;

import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.intuitappshelllib.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open spans in memory and, when tracking is on, appends each finished span (and the
 * web page's own performance data) as a line to the tracking file.
 */
public class BasicPerfMonModule implements IPerfMonModule {
    private static final String TAG = "BasicPerfMonModule";

    /**
     * Most checkpoints one span can hold.
     */
    static int mMaxCheckPoints;

    private final File mFile;
    private final boolean mTracking;
    private final Map<String, TrackData> mOpen = new HashMap<>();

    private BasicPerfMonModule(File file, boolean tracking) {
        mFile = file;
        mTracking = tracking;
    }

    public static IPerfMonModule createInstance(File directory, String fileName, int maxCheckPoints, boolean tracking, ISandbox sandbox) {
        mMaxCheckPoints = maxCheckPoints;
        return new BasicPerfMonModule(new File(directory, fileName), tracking);
    }

    /**
     * For example, webWidgetLoad for widget "w1" gives "webWidgetLoad#w1", and for no widget it
     * gives "webWidgetLoad#", so the shell's own spans share one key per event.
     */
    private static String key(PerfEventName eventName, IWidget widget) {
        return eventName.name() + "#" + (widget != null ? widget.getWidgetId() : "");
    }

    @Override
    public void start(PerfEventName eventName, IWidget widget) {
        start(eventName, widget, System.currentTimeMillis());
    }

    @Override
    public synchronized void start(PerfEventName eventName, IWidget widget, Long startTime) {
        // Starting a span whose key is already open replaces it, so the earlier start time is
        // lost.
        mOpen.put(key(eventName, widget), new TrackData(startTime, widget != null ? widget.getWidgetId() : null, eventName.name()));
    }

    @Override
    public synchronized void end(PerfEventName eventName, IWidget widget) {
        TrackData data = mOpen.remove(key(eventName, widget));
        // An end with no matching open span is ignored.
        if (data == null) {
            return;
        }
        data.mPerfEvent.endTime = System.currentTimeMillis();
        if (mTracking) {
            try (BufferedWriter writer = writer()) {
                data.logInfo(eventName.name(), writer);
            } catch (IOException e) {
                Logger.logError(TAG, "end: " + e.getMessage());
            }
        }
    }

    @Override
    public synchronized void addWebPerformanceData(String data, IWidget widget) {
        if (mTracking) {
            try (BufferedWriter writer = writer()) {
                writer.append(data);
                writer.newLine();
            } catch (IOException e) {
                Logger.logError(TAG, "addWebPerformanceData: " + e.getMessage());
            }
        }
    }

    private BufferedWriter writer() throws IOException {
        // Creates the target directory on first use, so the append does not fail because a folder
        // is missing.
        mFile.getParentFile().mkdirs();
        return new BufferedWriter(new FileWriter(mFile, true));
    }
}
