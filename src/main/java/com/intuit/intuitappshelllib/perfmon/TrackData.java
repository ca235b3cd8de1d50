package com.intuit.intuitappshelllib.perfmon;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * TrackData contains tracking information for a single call.
 * It contains an array of timestamps mapping to block strings.
 */
class TrackData {

    /**
     * Holds start time, end time, widget id and event name for logInfo. This class never sets
     * endTime, so logInfo writes whatever value it holds.
     */
    final PerfEvent mPerfEvent;

    /**
     * Allocated on the first addCheckPoint call. Timestamps and tags share an index, and
     * mCheckPointCount is the number of filled slots.
     */
    private long[] mCheckPoints = null;
    private String[] mCheckPointTags = null;
    private int mCheckPointCount = 0;

    /**
     * Constructor for a new call to track.
     *
     * @param startTime starting timestamp
     * @param widgetId  widget Id
     * @param eventName event name
     */
    public TrackData(final long startTime, final String widgetId, final String eventName) {
        mPerfEvent = new PerfEvent();
        mPerfEvent.startTime = startTime;
        mPerfEvent.widgetId = widgetId;
        mPerfEvent.eventName = eventName;
    }

    /**
     * Constructor for a new call to track.
     *
     * @param event start event
     */
    public TrackData(final PerfEvent event) {
        mPerfEvent = event;
    }


    /**
     * Add a new timestamp for the current call.
     *
     * @param tag block string
     */
    public void addCheckPoint(final String tag) {

        // If the checkpoints list hasn't been allocated, do it now.
        if (null == mCheckPoints) {
            // Capacity is fixed here at BasicPerfMonModule.mMaxCheckPoints and never grows. Adding
            // more checkpoints than that throws ArrayIndexOutOfBoundsException.
            mCheckPoints = new long[BasicPerfMonModule.mMaxCheckPoints];
            mCheckPointTags = new String[BasicPerfMonModule.mMaxCheckPoints];
        }

        // Uses milliseconds since boot, including deep sleep. The count advances only after both
        // the time and the tag are stored.
        mCheckPoints[mCheckPointCount] = SystemClock.elapsedRealtime();
        mCheckPointTags[mCheckPointCount++] = tag;
    }

    /**
     * Appends one JSON-like object per line, ending in "},", and flushes. IOException from the
     * writer propagates to the caller.
     */
    public void logInfo(final String eventActionName, final BufferedWriter logDataWriter)
            throws IOException {

        final StringBuilder entry = new StringBuilder();
        entry.append("{ \"operation\":\"").append(eventActionName).append("\",");
        // Double.toString of a long adds ".0" and switches to exponent form from 10^7 on, e.g.
        // 12345678 becomes "1.2345678E7".
        entry.append("\"start\":\"").append(Double.toString(mPerfEvent.startTime)).append("\", ");
        entry.append("\"end\":\"").append(Double.toString(mPerfEvent.endTime)).append("\", ");
        // The division is done in double, so fractions are kept. For
        // example, start 1000 and end 3500 give 2500 / 1000.0 = 2.5, written as "2.5".
        entry.append("\"duration\":\"").append(Double.toString((mPerfEvent.endTime - mPerfEvent.startTime) / 1000.0)).append("\", ");
        entry.append("\"WidgetId: \":\"");

        // A null or empty widget id is written as "NA".
        if (!TextUtils.isEmpty(mPerfEvent.widgetId)) {
            entry.append(mPerfEvent.widgetId);
        } else {
            entry.append("NA");
        }
        entry.append("\"");

        // Add any checkpoint information.
        if ((mCheckPoints != null) && (mCheckPoints.length > 0)) {
            entry.append(", \"checkpoints\":[");

            int i = 0;
            for (String checkPointTag : mCheckPointTags) {
                // Only the recorded checkpoints are written.
                if (i >= mCheckPointCount)
                    break;
                entry.append("{\"checkpoint\":\"");
                entry.append(checkPointTag);
                entry.append("\",\"time\":\"");
                entry.append(Long.toString(mCheckPoints[i++]));
                entry.append("\"}");

                // The comma goes only between entries, so the list never ends with one.
                if (i < mCheckPointCount)
                    entry.append(",");
            }

            entry.append("]");
        }

        // The trailing comma and newline separate this entry from the next one in the same file.
        entry.append("},");
        logDataWriter.append(entry.toString());
        logDataWriter.newLine();
        // Flushing per entry puts each record in the file immediately instead of when the buffer
        // fills.
        logDataWriter.flush();

    }


}
