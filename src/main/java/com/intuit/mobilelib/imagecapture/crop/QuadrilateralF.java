package com.intuit.mobilelib.imagecapture.crop;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The four corners of a crop area in image coordinates. rotateBy keeps, first in matrices, the
 * matrix that undoes each rotation, so applying matrices in list order gives the corners before
 * all rotations.
 */
public class QuadrilateralF {
    public PointF topLeft;
    public PointF topRight;
    public PointF bottomLeft;
    public PointF bottomRight;
    public List<Matrix> matrices = new ArrayList<>();

    public QuadrilateralF(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        this.topLeft = new PointF(topLeft.x, topLeft.y);
        this.topRight = new PointF(topRight.x, topRight.y);
        this.bottomLeft = new PointF(bottomLeft.x, bottomLeft.y);
        this.bottomRight = new PointF(bottomRight.x, bottomRight.y);
    }

    public QuadrilateralF(RectF rect) {
        this(new PointF(rect.left, rect.top), new PointF(rect.right, rect.top),
                new PointF(rect.left, rect.bottom), new PointF(rect.right, rect.bottom));
    }

    public QuadrilateralF(QuadrilateralF other) {
        this(other.topLeft, other.topRight, other.bottomLeft, other.bottomRight);
        matrices.addAll(other.matrices);
    }

    public void set(QuadrilateralF other) {
        topLeft.set(other.topLeft);
        topRight.set(other.topRight);
        bottomLeft.set(other.bottomLeft);
        bottomRight.set(other.bottomRight);
        matrices = new ArrayList<>(other.matrices);
    }

    /**
     * True when the corners, taken round as top left, top right, bottom right, bottom left, make a
     * convex shape with an area.
     */
    public boolean validate() {
        PointF[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            PointF a = corners[i];
            PointF b = corners[(i + 1) % 4];
            PointF c = corners[(i + 2) % 4];
            float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            int s = (int) Math.signum(cross);
            if (s == 0 || (sign != 0 && s != sign)) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    public void applyMatrix(Matrix matrix) {
        float[] points = {topLeft.x, topLeft.y, topRight.x, topRight.y,
                bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y};
        matrix.mapPoints(points);
        topLeft.set(points[0], points[1]);
        topRight.set(points[2], points[3]);
        bottomLeft.set(points[4], points[5]);
        bottomRight.set(points[6], points[7]);
    }

    /**
     * Turns the corners clockwise by degrees with the image of the given size, so that they stay
     * inside the turned image.
     */
    public void rotateBy(int degrees, float width, float height) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        RectF turned = new RectF(0, 0, width, height);
        matrix.mapRect(turned);
        matrix.postTranslate(-turned.left, -turned.top);
        applyMatrix(matrix);
        Matrix undo = new Matrix();
        matrix.invert(undo);
        matrices.add(0, undo);
    }

    public RectF getBoundingRect() {
        return new RectF(
                Math.min(Math.min(topLeft.x, topRight.x), Math.min(bottomLeft.x, bottomRight.x)),
                Math.min(Math.min(topLeft.y, topRight.y), Math.min(bottomLeft.y, bottomRight.y)),
                Math.max(Math.max(topLeft.x, topRight.x), Math.max(bottomLeft.x, bottomRight.x)),
                Math.max(Math.max(topLeft.y, topRight.y), Math.max(bottomLeft.y, bottomRight.y)));
    }
}
