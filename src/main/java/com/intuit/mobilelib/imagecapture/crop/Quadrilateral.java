/*
 * Holds the four corners of a QuadrilateralF as integer points, each coordinate rounded to the
 * nearest whole pixel.
 */
package com.intuit.mobilelib.imagecapture.crop;

import android.graphics.Point;

/**
 * A QuadrilateralF rounded to whole pixels, for drawing and hit-testing the crop handles.
 */
public class Quadrilateral {
    public Point topLeft;
    public Point topRight;
    public Point bottomLeft;
    public Point bottomRight;

    public Quadrilateral(QuadrilateralF quad) {
        // Math.round rounds halves upward: x 10.5 gives 11, y -2.5 gives -2.
        topLeft = new Point(Math.round(quad.topLeft.x), Math.round(quad.topLeft.y));
        topRight = new Point(Math.round(quad.topRight.x), Math.round(quad.topRight.y));
        bottomLeft = new Point(Math.round(quad.bottomLeft.x), Math.round(quad.bottomLeft.y));
        bottomRight = new Point(Math.round(quad.bottomRight.x), Math.round(quad.bottomRight.y));
    }
}
