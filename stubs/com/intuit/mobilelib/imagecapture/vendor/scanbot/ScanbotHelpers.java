// Stand-in for the Scanbot SDK's image processing (the library's wrapper around the proprietary Scanbot
// SDK, which no registry serves): cuts the given corner area out of a JPEG or bitmap, straightens it onto
// a rectangle with Android's Matrix, turns it, scales it down to the target resolution and, for the
// "grayscale" filter, takes the colour out. There is no document detector: a detection finds no
// document and an empty polygon, and a picture's document corners are the picture's own corners.
package com.intuit.mobilelib.imagecapture.vendor.scanbot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import com.google.mlkit.vision.text.TextRecognizer;

import net.doo.snap.lib.detector.DetectionResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanbotHelpers {

    private static final ScanbotHelpers INSTANCE = new ScanbotHelpers();

    private List<PointF> polygonF = new ArrayList<>();
    private List<Float> detectScores = new ArrayList<>();

    public static ScanbotHelpers getInstance() {
        return INSTANCE;
    }

    /**
     * Detects the document in an NV21 preview frame; the polygon and scores of the last detection are
     * read afterwards with getPolygonF and getDetectScores.
     */
    public DetectionResult getDetect(byte[] nv21, int width, int height) {
        polygonF = new ArrayList<>();
        detectScores = new ArrayList<>();
        return DetectionResult.NOTHING_DETECTED;
    }

    public DetectionResult getDetect(byte[] nv21, int width, int height, int displayWidth, int displayHeight) {
        return getDetect(nv21, width, height);
    }

    public List<PointF> getPolygonF() {
        return polygonF;
    }

    public List<Float> getDetectScores() {
        return detectScores;
    }

    /**
     * The document's corners in pixels, clockwise from top left.
     */
    public List<Point> getPoints(Bitmap bitmap, TextRecognizer textRecognizer) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return new ArrayList<>(Arrays.asList(new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)));
    }

    /**
     * points are the four corners as 0..1 fractions of the image, clockwise from top left.
     * Returns null when the bytes are no image.
     */
    public byte[] filterAndCropWithBounds(byte[] jpeg, int width, int height, List<PointF> points,
                                          int rotation, boolean mirror, int targetResolution, String filter) {
        Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Bitmap cropped = source == null ? null : filterAndCropWithBounds(source, points, filter);
        if (cropped == null) {
            return null;
        }
        int outWidth = cropped.getWidth();
        int outHeight = cropped.getHeight();
        Matrix turn = new Matrix();
        turn.postRotate(rotation);
        if (mirror) {
            turn.postScale(-1, 1);
        }
        double pixels = (double) outWidth * outHeight;
        if (targetResolution > 0 && pixels > targetResolution) {
            float scale = (float) Math.sqrt(targetResolution / pixels);
            turn.postScale(scale, scale);
        }
        Bitmap result = Bitmap.createBitmap(cropped, 0, 0, outWidth, outHeight, turn, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * points are the four corners as 0..1 fractions of the bitmap, clockwise from top left.
     * Returns null unless there are four.
     */
    public Bitmap filterAndCropWithBounds(Bitmap source, List<PointF> points, String filter) {
        if (points.size() != 4) {
            return null;
        }
        float w = source.getWidth();
        float h = source.getHeight();
        float[] src = new float[8];
        for (int i = 0; i < 4; i++) {
            src[2 * i] = points.get(i).x * w;
            src[2 * i + 1] = points.get(i).y * h;
        }
        int outWidth = Math.max(1, Math.round((float) Math.max(
                Math.hypot(src[2] - src[0], src[3] - src[1]), Math.hypot(src[4] - src[6], src[5] - src[7]))));
        int outHeight = Math.max(1, Math.round((float) Math.max(
                Math.hypot(src[6] - src[0], src[7] - src[1]), Math.hypot(src[4] - src[2], src[5] - src[3]))));
        float[] dst = {0, 0, outWidth, 0, outWidth, outHeight, 0, outHeight};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap cropped = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(source, matrix, paint("grayscale".equalsIgnoreCase(filter)));
        return cropped;
    }

    /**
     * A grey copy of the bitmap in the given config; the source is recycled if asked.
     */
    public Bitmap grayscaleBitmap(Bitmap source, Bitmap.Config config, boolean recycleSource) {
        Bitmap gray = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
        new Canvas(gray).drawBitmap(source, 0, 0, paint(true));
        if (recycleSource) {
            source.recycle();
        }
        return gray;
    }

    private static Paint paint(boolean gray) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        return paint;
    }
}
