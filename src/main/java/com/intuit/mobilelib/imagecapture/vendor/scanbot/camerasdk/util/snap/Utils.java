/*
 * Configures camera focus modes and picks preview and picture sizes from the camera's supported
 * lists. Sizes are chosen by the closest requested width and height, by the closest pixel count
 * among roughly 16:9 or 4:3 sizes, by a matching aspect ratio, or as the largest area.
 * getLargestPictureSize falls back to the largest area when a targeted pick finds nothing.
 */
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.snap;

import android.hardware.Camera;
import android.os.Build;

import androidx.annotation.NonNull;

import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.CameraParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Utility class to perform camera related calculations.
 */
public class Utils {
    /**
     * Allowed absolute gap between width/height ratios; 1920x1080 gives 1.778 and 1600x1200 gives
     * 1.333, so both sit inside their targets.
     */
    private static final double ASPECT_TOLERANCE = 0.1;
    private static final double ASPECT_16_TO_9 = 1.77777777778;
    private static final double ASPECT_4_TO_3 = 1.33333333333;

    /**
     * Preference order is continuous picture, then continuous video, then auto; if none is
     * supported the focus mode stays unchanged.
     */
    public static void enableContinuousFocus(Camera.Parameters cameraParameters) {
        if (cameraParameters == null) return;
        if (Build.VERSION.SDK_INT >= 14) {
            List<String> focusModes = extractFocusModes(cameraParameters);
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                // Fall back to continuous video mode:
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    public static void enableAutoFocus(Camera.Parameters cameraParameters) {
        if (cameraParameters == null) return;
        // Auto focus is only set when supported, and set again only when it differs from the
        // current mode.
        if (extractFocusModes(cameraParameters).contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            if (!cameraParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    /**
     * Turns a null supported list into an empty one so callers can call contains without a null
     * check.
     */
    private static List<String> extractFocusModes(Camera.Parameters cameraParameters) {
        if (cameraParameters == null) return Collections.emptyList();
        List<String> focusModes = cameraParameters.getSupportedFocusModes();
        return focusModes == null ? Collections.<String>emptyList() : focusModes;
    }

    public static boolean isFlashSupported(Camera.Parameters cameraParameters) {
        if (cameraParameters == null) return false;

        List<String> modes = cameraParameters.getSupportedFlashModes();
        // A list holding only "off" counts as no flash; for example ["off"] gives false while
        // ["off", "torch"] gives true.
        return modes != null && !modes.isEmpty() && (modes.size() != 1 || !modes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF));
    }

    public static Camera.Size getLargestPictureSize(Camera.Parameters cameraParameters, CameraParameters parameters) {
        Camera.Size size = null;

        // Explicit picture width and height take priority, then a target pixel count, then the
        // plain largest size.
        if (parameters != null && parameters.getPictureHeight() > 0 && parameters.getPictureWidth() > 0) {
            size = selectSize((ArrayList<Camera.Size>) cameraParameters.getSupportedPictureSizes(), parameters.getPictureWidth(), parameters.getPictureHeight());
            // selectSize returns null when the list is empty or no size is near 16:9 or 4:3.
            if (size == null) {
                // select largest by pixel count
                size = getLargestSize(cameraParameters, size);
            }
        } else if (parameters != null && parameters.getImageResolution() > 0) {
            size = selectSize((ArrayList<Camera.Size>) cameraParameters.getSupportedPictureSizes(), parameters.getImageResolution());
            if (size == null) {
                // select largest by pixel count
                size = getLargestSize(cameraParameters, size);
            }
        } else {
            size = getLargestSize(cameraParameters, size);
        }

        return size;
    }

    /**
     * The size argument is the starting candidate; passing null makes this a plain largest-area
     * search.
     */
    private static Camera.Size getLargestSize(Camera.Parameters cameraParameters, Camera.Size size) {
        for (Camera.Size s : cameraParameters.getSupportedPictureSizes()) {
            if (size == null || (size.width * size.height) < (s.width * s.height)) {
                size = s;
            }
        }
        return size;
    }

    public static Camera.Size getLargestSizeWithAspectRatioMatch(List<Camera.Size> sizeList, double previewRatio, CameraParameters params) {
        ArrayList<Camera.Size> sizes = getSizes(sizeList, previewRatio);

        // When no size matches the preview ratio, this branch returns null and Collections.max
        // throws NoSuchElementException.
        if (params.getPreviewHeight() > 0 && params.getPreviewWidth() > 0) {
            return selectSize(sizes, params.getPreviewWidth(), params.getPreviewHeight());
        }

        // select largest by pixel count
        return Collections.max(sizes, new SizeComparator());
    }

    @NonNull
    private static ArrayList<Camera.Size> getSizes(List<Camera.Size> sizeList, double previewRatio) {

        ArrayList<Camera.Size> sizes = new ArrayList<Camera.Size>();
        for (Camera.Size s : sizeList) {
            // Keeps sizes whose width/height ratio is within 0.1 of the preview ratio.
            if (Math.abs(previewRatio - (double) s.width / (double) s.height) < ASPECT_TOLERANCE) {
                sizes.add(s);
            }
        }
        return sizes;
    }

    /**
     * Needs an exact width and height match; otherwise returns null.
     */
    public static Camera.Size findByWidthAndHeight(Camera.Parameters cameraParameters, int width, int height) {
        for (Camera.Size s : cameraParameters.getSupportedPictureSizes()) {
            if (s.width == width && s.height == height) {
                return s;
            }
        }

        return null;
    }

    public static Camera.Size getBestAspectPictureSize(final int cameraDisplayOrientation, final int surfaceWidth, final int surfaceHeight, final Camera.Parameters parameters, final double targetRatio) {
        double aspectRatio = (double) surfaceWidth / (double) surfaceHeight;
        // At 90 or 270 degrees the surface is compared as height over width; a 1080x1920 surface
        // then gives 1920/1080 = 1.778.
        if (cameraDisplayOrientation == 90 || cameraDisplayOrientation == 270) {
            aspectRatio = (double) surfaceHeight / (double) surfaceWidth;
        }
        double bestFit = Double.MAX_VALUE;
        Camera.Size bestSize = null;
        final List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        // Sorting largest first means the first size close enough wins, so the largest acceptable
        // size is returned; this sorts the list from the camera parameters in place.
        Collections.sort(sizes, Collections.reverseOrder(new SizeComparator()));
        for (final Camera.Size s : sizes) {
            final double ratio = s.width / (double) s.height;
            final double distance = ratio - aspectRatio;
            if (Math.abs(distance) < bestFit) {
                bestFit = Math.abs(distance);
                bestSize = s;
            }
            // targetRatio is a threshold on the ratio gap: with a surface ratio of 1.778,
            // 4000x3000 has a gap of 0.444, while 3840x2160 has a gap of 0 and stops the loop.
            if (bestFit < targetRatio) {
                break;
            }
        }
        return bestSize;
    }

    private static Camera.Size selectSize(ArrayList<Camera.Size> sizes, int width, int height) {
        Camera.Size currentSize = null;
        int delta = Integer.MAX_VALUE;
        for (Camera.Size s : sizes) {
            // Manhattan distance; for a 1920x1080 target, 1920x1088 scores 8. Ties keep the
            // earlier size, and an empty list gives null.
            int d = Math.abs(s.width - width) + Math.abs(s.height - height);
            if (d < delta) {
                delta = d;
                currentSize = s;
            }
        }

        return currentSize;
    }

    private static Camera.Size selectSize(ArrayList<Camera.Size> sizes, int pictureResolution) {
        Camera.Size currentSize = null;
        int delta = Integer.MAX_VALUE;

        for (Camera.Size s : sizes) {
            double ratio = (double) s.width / (double) s.height;
            int d = Math.abs(pictureResolution - s.width * s.height);
            // For a target of 8,000,000 pixels, 3264x2448 (7,990,272 pixels, ratio 1.333) scores
            // 9,728 and passes the 4:3 check.
            if (d < delta && (Math.abs(ASPECT_16_TO_9 - ratio) < ASPECT_TOLERANCE || Math.abs(ASPECT_4_TO_3 - ratio) < ASPECT_TOLERANCE)) {
                currentSize = s;
                delta = d;
            }
        }

        return currentSize;
    }

    private static class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Orders by pixel area, so max and reverse order pick the size with the most pixels.
            return (lhs.width * lhs.height) - (rhs.width * rhs.height);
        }
    }
}
