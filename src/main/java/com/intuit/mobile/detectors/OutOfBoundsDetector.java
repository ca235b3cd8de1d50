/*
 * Runs an out-of-bounds check on an image buffer and a list of points in native code, then passes
 * the returned flag, side, quad list and analytics string to a registered callback. It keeps one
 * lazily built instance whose constructor sets up the native handle. disposeInstance releases that
 * handle and clears the instance.
 */
package com.intuit.mobile.detectors;

import android.content.Context;
import android.graphics.PointF;

import com.intuit.mobile.Disposable;

import java.util.ArrayList;
import java.util.List;

public class OutOfBoundsDetector implements Disposable
{
    private static OutOfBoundsDetector instance;

    public static synchronized OutOfBoundsDetector getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new OutOfBoundsDetector(context);
        }

        return instance;
    }

    public static void disposeInstance()
    {
        if (instance != null)
        {
            instance.dispose();

            instance = null;
        }
    }

    private long nativeHandle;
    private OutOfBoundsDetectorCallback outOfBoundsDetectorCallback;

    private OutOfBoundsDetector(Context context)
    {
        nativeHandle = initNative();
    }

    public void detect(byte[] inputArray, List<PointF> points, int width, int height, int strides)
    {
        DetectorResult result = detectNative(inputArray, points, width, height, strides);

        // Reporting needs both a callback and a non-null result; otherwise the detection outcome
        // is discarded.
        if (outOfBoundsDetectorCallback != null && result != null)
        {
            outOfBoundsDetectorCallback.onBoundDetectionComplete(result.isOutOfBounds, result.detectedSide, result.detectedQuad, result.analyticsString);
        }
    }

    public void setOutOfBoundsDetectorCallback(OutOfBoundsDetectorCallback aCallback)
    {
        this.outOfBoundsDetectorCallback = aCallback;
    }

    @Override
    public void dispose()
    {
        disposeNative();

        nativeHandle = 0;
    }

    private native long initNative();

    private native DetectorResult detectNative(byte[] inputArray, List<PointF> points,
                                               int width, int height, int strides);

    public native void disposeNative();

    public static class DetectorResult
    {
        /**
         * The constructor assigns every field, so this false default never survives construction.
         */
        boolean isOutOfBounds = false;
        int detectedSide;
        /**
         * Raw list handed to the callback unchanged; its element type is not checked here.
         */
        ArrayList detectedQuad;
        public DetectorResult(boolean isOutOfBounds, int detectedSide, ArrayList detectedQuad, String aAnalyticsString)
        {
            this.isOutOfBounds = isOutOfBounds;
            this.detectedSide = detectedSide;
            this.detectedQuad = detectedQuad;
            analyticsString = aAnalyticsString;
        }

        String analyticsString;
    }
}
