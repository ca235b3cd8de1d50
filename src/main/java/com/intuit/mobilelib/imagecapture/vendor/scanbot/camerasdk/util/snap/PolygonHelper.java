/*
 * Converts document polygons and lines between normalized coordinates (0 to 1) and view pixels.
 * setLayout or setImageSize sets the width and height used for scaling, and setLayout also sets
 * the left and top offset. setRotation builds a matrix that polygonToPoints applies before
 * scaling. Whichever of setLayout and setImageSize runs last decides width and height.
 */
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.snap;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import net.doo.snap.lib.detector.Line2D;

public class PolygonHelper {
    /**
     * Each edge must span more than this many pixels along its main axis for checkPolygonSize to
     * accept the polygon.
     */
    private static final int MIN_EDGE_LENGTH_PX = 35;
    private int left, top, right, bottom;
    private int width, height;

    /**
     * Scratch buffer holding four x,y pairs, so polygonToPoints handles at most four points.
     */
    private float[] tmpPoints = new float[8];

    private Matrix matrix = new Matrix();
    private int rotation = 0;

    /**
     * Expects points ordered top-left, top-right, bottom-right, bottom-left, and at least four of
     * them; an empty list returns false. For example, top edge x values 10 and 40 differ by 30,
     * which is not over 35, so the result is false.
     */
    public static boolean checkPolygonSize(List<Point> polygon) {
        if (polygon.isEmpty()) {
            return false;
        }
        return Math.abs(polygon.get(1).x - polygon.get(0).x) > MIN_EDGE_LENGTH_PX
                && Math.abs(polygon.get(2).x - polygon.get(3).x) > MIN_EDGE_LENGTH_PX
                && Math.abs(polygon.get(3).y - polygon.get(0).y) > MIN_EDGE_LENGTH_PX
                && Math.abs(polygon.get(2).y - polygon.get(1).y) > MIN_EDGE_LENGTH_PX;
    }

    /**
     * Writes into tmpDrawingPolygon by scaling each point without offset or rotation;
     * outputPolygon needs at least as many points.
     */
    public void getDrawingPolygon(List<PointF> outputPolygon, List<PointF> tmpDrawingPolygon) {
        for (int i = 0; i < tmpDrawingPolygon.size(); ++i) {
            PointF output = outputPolygon.get(i);
            PointF drawingPoint = tmpDrawingPolygon.get(i);
            drawingPoint.x = output.x * width;
            drawingPoint.y = output.y * height;
        }
    }

    /**
     * Writes the normalized result into editPolygon, the second argument; with zero width or
     * height the float division yields infinity or NaN.
     */
    public void getPolygonFromDrawingPolygon(List<PointF> polygon, List<PointF> editPolygon) {
        for (int i = 0; i < polygon.size(); ++i) {
            PointF extracted = editPolygon.get(i);
            PointF toSet = polygon.get(i);
            extracted.x = toSet.x / width;
            extracted.y = toSet.y / height;
        }
    }

    /**
     * Emits four floats per point, as the start and end of each edge, so points needs room for
     * four times the point count.
     */
    public void polygonToPoints(List<PointF> polygon, float[] points) {
        for (int i = 0; i < polygon.size(); ++i) {
            tmpPoints[i * 2] = polygon.get(i).x;
            tmpPoints[i * 2 + 1] = polygon.get(i).y;
        }

        matrix.mapPoints(tmpPoints);

        for (int i = 0; i < polygon.size(); ++i) {
            points[i * 4 + 0] = left + width * tmpPoints[i * 2];
            points[i * 4 + 1] = top + height * tmpPoints[i * 2 + 1];
            // The modulo wraps the last point's end back to the first point (i = 3 gives index 8 %
            // 8 = 0), closing the quad.
            points[i * 4 + 2] = left + width * tmpPoints[(i * 2 + 2) % 8];
            points[i * 4 + 3] = top + height * tmpPoints[(i * 2 + 3) % 8];
        }
    }

    /**
     * Scales and offsets the given Line2D objects in place; the returned list holds those same
     * objects.
     */
    public List<Line2D> scaleLines(List<Line2D> lines) {
        List<Line2D> scaledLines = new ArrayList<>();
        for (Line2D line : lines) {
            line.getStart().x = left + line.getStart().x * width;
            line.getStart().y = top + line.getStart().y * height;
            line.getEnd().x = left + line.getEnd().x * width;
            line.getEnd().y = top + line.getEnd().y * height;
            scaledLines.add(line);
        }
        return scaledLines;
    }

    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setLayout(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
        width = r - l;
        height = b - t;
    }

    public void setRotation(int rotation) {
        if (this.rotation == rotation) {
            return;
        }
        this.rotation = rotation;
        // Rotates around 0.5, 0.5 because the points are normalized, so the center of the unit
        // square stays fixed.
        matrix.setRotate(rotation, 0.5f, 0.5f);
    }
}
