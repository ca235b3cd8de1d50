/*
 * Detects the orientation of an image buffer through native code and passes the resulting
 * OrientationType and analytics string to a registered callback. The shared instance is made
 * lazily, with native setup in its constructor. Each detect call goes to native code, and
 * disposeInstance frees the native side and drops the instance.
 */
package com.intuit.mobile.detectors;

import android.content.Context;
import android.graphics.PointF;

import com.intuit.mobile.Disposable;

import java.util.List;

public class OrientationDetector implements Disposable
{

    private static OrientationDetector instance;

    /**
     * The lock guards creation only; every later call returns the same object whatever context is
     * passed.
     */
    public static synchronized OrientationDetector getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new OrientationDetector(context);
        }

        return instance;
    }

    public static void disposeInstance()
    {
        if (instance != null)
        {
            instance.dispose();

            // Without this reset, getInstance would keep returning the disposed object.
            instance = null;
        }
    }

    private long nativeHandle;
    private OrientationDetectorCallback orientationDetectorCallback;

    private OrientationDetector(Context context)
    {
        nativeHandle = initNative();
    }

    public void detect(byte[] inputArray, List<PointF> points, int width, int height, int strides)
    {
        DetectorResult result = detectNative(inputArray, points, width, height, strides);

        // The callback field is read on each call, so replacing it through
        // setOrientationDetectorCallback affects the next detection; a null result or an unset
        // callback means no report.
        if (orientationDetectorCallback != null && result != null)
        {
            orientationDetectorCallback.onOrientationDetectionComplete(result.detectedOrientationType, result.analyticsString);
        }
    }

    public void setOrientationDetectorCallback(OrientationDetectorCallback aCallback)
    {
        this.orientationDetectorCallback = aCallback;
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
        public DetectorResult(OrientationType detectedOrientationType, String analyticsString)
        {
            this.detectedOrientationType = detectedOrientationType;
            this.analyticsString = analyticsString;
        }

        OrientationType detectedOrientationType;
        String analyticsString;
    }
}
