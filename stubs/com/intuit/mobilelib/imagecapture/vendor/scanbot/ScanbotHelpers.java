// Stand-in for the Scanbot SDK's image processing (the library's wrapper around the proprietary Scanbot
// SDK, which no registry serves): cuts the given corner area out of a JPEG, straightens it onto a
// rectangle with Android's Matrix, turns it, scales it down to the target resolution and, for the
// "grayscale" filter, takes the colour out.
package com.intuit.mobilelib.imagecapture.vendor.scanbot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ScanbotHelpers {

    private static final ScanbotHelpers INSTANCE = new ScanbotHelpers();

    public static ScanbotHelpers getInstance() {
        return INSTANCE;
    }

    /**
     * points are the four corners as 0..1 fractions of the image, clockwise from top left.
     * Returns null when the bytes are no image.
     */
    public byte[] filterAndCropWithBounds(byte[] jpeg, int width, int height, List<PointF> points,
                                          int rotation, boolean mirror, int targetResolution, String filter) {
        Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (source == null || points.size() != 4) {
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
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if ("grayscale".equalsIgnoreCase(filter)) {
            ColorMatrix gray = new ColorMatrix();
            gray.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(gray));
        }
        new Canvas(cropped).drawBitmap(source, matrix, paint);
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
}
