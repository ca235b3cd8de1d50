/*
 * Draws a quadrilateral crop region over an image and lets the user drag its corners and edges.
 * The crop shape is held as cropQuad and its bounding box cropRect, in the same space as
 * imageRect; matrix maps both into view coordinates as drawQuad and drawRect, which draw() paints.
 * setup() must run first, because it builds the matrix, the quads, the rects and every Paint that
 * the other methods read. A touch goes through getHit, which records the corner bits in hitPoint,
 * and then handleMotion, which scales the delta and passes it to transform. transform edits a copy
 * and commits it only if it passes every check. drawHandles reads the same hitPoint to enlarge the
 * pressed handles, and setMode(None) clears it.
 */
package com.intuit.mobilelib.imagecapture.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.View;

import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.R;
import com.intuit.mobilelib.imagecapture.config.ImageCaptureConfigFactory;
import com.intuit.mobilelib.imagecapture.config.UIConfigValueParser;

public class HighlightView {
    /**
     * Bit flags for the handles. getHit ORs the four corner bits together, so a touch near several
     * corners sets several bits. transform tests the bits in a fixed order and acts only on the
     * first one that matches. The middle-point bits can only arrive through the hitPoint argument
     * of handleMotion.
     */
    public static final int NONE = 0;
    public static final int TOP_LEFT_POINT = 1 << 1;
    public static final int BOTTOM_LEFT_POINT = 1 << 2;
    public static final int BOTTOM_RIGHT_POINT = 1 << 3;
    public static final int TOP_RIGHT_POINT = 1 << 4;
    public static final int TOP_MIDDLE_POINT = 1 << 5;
    public static final int BOTTOM_MIDDLE_POINT = 1 << 6;
    public static final int LEFT_MIDDLE_POINT = 1 << 7;
    public static final int RIGHT_MIDDLE_POINT = 1 << 8;
    public static final int RECT_MIDDLE_POINT = 1 << 9;
    /**
     * Each delta is multiplied by this after clamping, so a drag of 10 units moves the points 15
     * units.
     */
    private static final double TOUCH_MULTIPLIER = 1.5;
    private final Paint outsidePaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint handleCenterPaint = new Paint();
    private final Paint handleInnerPaint = new Paint();
    private final Paint handleOuterPaint = new Paint();
    private final Paint boundingRectPaint = new Paint();
    private final Paint outerAreaPaint = new Paint();
    /**
     * Maps the space of imageRect and cropQuad into view coordinates. setup and setMatrix both
     * store a copy of the caller's matrix.
     */
    Matrix matrix;
    /**
     * The quad that resetCropPoint restores. setup and commitCropPointsPosition set it.
     */
    QuadrilateralF origin;
    QuadrilateralF cropQuad;
    /**
     * drawQuad and drawRect are view-space, integer copies of cropQuad and cropRect. setup,
     * invalidate, move and transform recompute them.
     */
    Quadrilateral drawQuad;
    RectF cropRect;
    Rect drawRect;
    private ModifyMode modifyMode = ModifyMode.None;
    private HandleMode handleMode = HandleMode.Always;
    private boolean maintainAspectRatio = false;
    /**
     * Handle radii, the getHit tolerance and drag deltas are all divided by this value.
     */
    private float scale = 1F;
    private float initialAspectRatio;
    private float handleInnerCircleRadius;
    private float handleOuterCircleRadius;
    private float handlePressedInnerCircleRadius;
    private float handlePressedOuterCircleRadius;
    private float middleHandleHeight;
    private float middleHandleWidth;
    private float middleHandleRectRadius;
    private boolean isFocused;
    private float outlineWidth;
    private int outlineColor;
    private RectF imageRect;
    private boolean rotatedTo180 = false;
    private View viewContext;
    /**
     * Corner bits from the last getHit. drawHandles draws these handles at the pressed radii.
     */
    private int hitPoint = 0;
    private boolean showBoundingRectangle = false;
    private boolean debugFallback = false;
    /**
     * draw() paints nothing until this is set true.
     */
    private boolean isVisible = false;
    private boolean doneCropping = false;
    private boolean croppingHappened = false;

    public HighlightView(View ctx) {
        viewContext = ctx;
    }

    /**
     * Maps a copy of imageRect so the field itself stays unmapped, then rounds each side. For
     * example, with a 2x matrix, left 10.3 becomes 20.6 and rounds to 21.
     */
    private Rect computeImageBoundRect() {
        RectF copy = new RectF(imageRect.left, imageRect.top,
                imageRect.right, imageRect.bottom);
        matrix.mapRect(copy);
        return new Rect(Math.round(copy.left), Math.round(copy.top),
                Math.round(copy.right), Math.round(copy.bottom));
    }

    /**
     * Does the same for cropRect, and the result becomes drawRect. cropRect must already hold the
     * new bounds when this runs.
     */
    private Rect computeLayoutRect() {
        RectF copy = new RectF(cropRect.left, cropRect.top,
                cropRect.right, cropRect.bottom);
        matrix.mapRect(copy);
        return new Rect(Math.round(copy.left), Math.round(copy.top),
                Math.round(copy.right), Math.round(copy.bottom));
    }

    /**
     * Multiplies by the display density, so 10 dp is 20 px at density 2.0.
     */
    private float dpToPx(float dp) {
        return dp * viewContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Each corner gets three circles: a filled outer disc in the light outline colour, a stroked
     * inner ring, and a filled centre. The outer disc is drawn first so the smaller circles sit on
     * top. A corner whose bit is set in hitPoint uses the pressed radii instead.
     */
    private void drawHandles(Canvas canvas) {
        float innerRadius = handleInnerCircleRadius / scale;
        float outerRadius = handleOuterCircleRadius / scale;

        float pressedInnerRadius = handlePressedInnerCircleRadius / scale;
        float pressedOuterRadius = handlePressedOuterCircleRadius / scale;

        float radiusInner;
        float radiusOuter;

        if ((hitPoint & TOP_LEFT_POINT) != 0) {
            radiusInner = pressedInnerRadius;
            radiusOuter = pressedOuterRadius;
        } else {
            radiusInner = innerRadius;
            radiusOuter = outerRadius;
        }

        canvas.drawCircle(drawQuad.topLeft.x, drawQuad.topLeft.y, radiusOuter, handleOuterPaint);
        canvas.drawCircle(drawQuad.topLeft.x, drawQuad.topLeft.y, radiusInner, handleInnerPaint);
        canvas.drawCircle(drawQuad.topLeft.x, drawQuad.topLeft.y, radiusInner, handleCenterPaint);

        if ((hitPoint & TOP_RIGHT_POINT) != 0) {
            radiusInner = pressedInnerRadius;
            radiusOuter = pressedOuterRadius;
        } else {
            radiusInner = innerRadius;
            radiusOuter = outerRadius;
        }
        canvas.drawCircle(drawQuad.topRight.x, drawQuad.topRight.y, radiusOuter, handleOuterPaint);
        canvas.drawCircle(drawQuad.topRight.x, drawQuad.topRight.y, radiusInner, handleInnerPaint);
        canvas.drawCircle(drawQuad.topRight.x, drawQuad.topRight.y, radiusInner, handleCenterPaint);

        if ((hitPoint & BOTTOM_LEFT_POINT) != 0) {
            radiusInner = pressedInnerRadius;
            radiusOuter = pressedOuterRadius;
        } else {
            radiusInner = innerRadius;
            radiusOuter = outerRadius;
        }
        canvas.drawCircle(drawQuad.bottomLeft.x, drawQuad.bottomLeft.y, radiusOuter, handleOuterPaint);
        canvas.drawCircle(drawQuad.bottomLeft.x, drawQuad.bottomLeft.y, radiusInner, handleInnerPaint);
        canvas.drawCircle(drawQuad.bottomLeft.x, drawQuad.bottomLeft.y, radiusInner, handleCenterPaint);

        if ((hitPoint & BOTTOM_RIGHT_POINT) != 0) {
            radiusInner = pressedInnerRadius;
            radiusOuter = pressedOuterRadius;
        } else {
            radiusInner = innerRadius;
            radiusOuter = outerRadius;
        }
        canvas.drawCircle(drawQuad.bottomRight.x, drawQuad.bottomRight.y, radiusOuter, handleOuterPaint);
        canvas.drawCircle(drawQuad.bottomRight.x, drawQuad.bottomRight.y, radiusInner, handleInnerPaint);
        canvas.drawCircle(drawQuad.bottomRight.x, drawQuad.bottomRight.y, radiusInner, handleCenterPaint);
    }

    /**
     * Paints the image area outside the quad without clipping. Each of the four paths joins two
     * corners of the image bounds to the two nearest quad corners, and together the paths cover
     * the band between the image edge and the quad. Unlike the clipping path in draw(), this does
     * not paint outerAreaPaint beyond the image bounds.
     */
    private void drawOutsideFallback(Canvas canvas) {
        Rect r = computeImageBoundRect();

        Path path = new Path();
        path.setLastPoint(r.left, r.top);
        path.lineTo(drawQuad.topLeft.x, drawQuad.topLeft.y);
        path.lineTo(drawQuad.bottomLeft.x, drawQuad.bottomLeft.y);
        path.lineTo(r.left, r.bottom);
        path.lineTo(r.left, r.top);
        canvas.drawPath(path, outsidePaint);

        path = new Path();
        path.setLastPoint(r.left, r.top);
        path.lineTo(drawQuad.topLeft.x, drawQuad.topLeft.y);
        path.lineTo(drawQuad.topRight.x, drawQuad.topRight.y);
        path.lineTo(r.right, r.top);
        path.lineTo(r.left, r.top);
        canvas.drawPath(path, outsidePaint);

        path = new Path();
        path.setLastPoint(r.right, r.top);
        path.lineTo(drawQuad.topRight.x, drawQuad.topRight.y);
        path.lineTo(drawQuad.bottomRight.x, drawQuad.bottomRight.y);
        path.lineTo(r.right, r.bottom);
        path.lineTo(r.right, r.top);
        canvas.drawPath(path, outsidePaint);

        path = new Path();
        path.setLastPoint(r.right, r.bottom);
        path.lineTo(drawQuad.bottomRight.x, drawQuad.bottomRight.y);
        path.lineTo(drawQuad.bottomLeft.x, drawQuad.bottomLeft.y);
        path.lineTo(r.left, r.bottom);
        path.lineTo(r.right, r.bottom);
        canvas.drawPath(path, outsidePaint);
    }

    /**
     * Moves all four corners by the same delta. Each axis is checked on its own: if the corners
     * leading the motion would leave imageRect, that axis's delta becomes zero, so the quad stops
     * on that axis but can still slide along the other. For example, with topLeft.x at 5,
     * imageRect.left at 0 and dx at -8, dx becomes 0 while dy still applies.
     */
    private void move(float dx, float dy) {
        QuadrilateralF quadCopy = new QuadrilateralF(cropQuad);

        if (dx < 0) {
            if ((quadCopy.topLeft.x + dx < imageRect.left) || (quadCopy.bottomLeft.x + dx < imageRect.left))
                dx = 0;
        } else {
            if ((quadCopy.topRight.x + dx > imageRect.right) || (quadCopy.bottomRight.x + dx > imageRect.right))
                dx = 0;
        }

        if (dy < 0) {
            if ((quadCopy.topRight.y + dy < imageRect.top) || (quadCopy.topLeft.y + dy < imageRect.top)) {
                dy = 0;
            }
        } else {
            if ((quadCopy.bottomRight.y + dy > imageRect.bottom) || (quadCopy.bottomLeft.y + dy > imageRect.bottom))
                dy = 0;
        }

        quadCopy.topLeft.x += dx * TOUCH_MULTIPLIER;
        quadCopy.topLeft.y += dy * TOUCH_MULTIPLIER;

        quadCopy.topRight.x += dx * TOUCH_MULTIPLIER;
        quadCopy.topRight.y += dy * TOUCH_MULTIPLIER;

        quadCopy.bottomLeft.x += dx * TOUCH_MULTIPLIER;
        quadCopy.bottomLeft.y += dy * TOUCH_MULTIPLIER;

        quadCopy.bottomRight.x += dx * TOUCH_MULTIPLIER;
        quadCopy.bottomRight.y += dy * TOUCH_MULTIPLIER;

        // If validation fails, the method returns before any field is written, so the quad and
        // view stay as they were.
        if (!quadCopy.validate()) {
            return;
        }

        // cropRect is set before computeLayoutRect and cropQuad before computeLayoutQuad, because
        // each compute call reads the field set just before it.
        cropRect.set(quadCopy.getBoundingRect());
        drawRect = computeLayoutRect();
        cropQuad.set(quadCopy);
        drawQuad = computeLayoutQuad();

        viewContext.invalidate();
    }

    /**
     * Picks the point or points to move from the first matching bit in hitPoint. A corner moves on
     * both axes. A middle handle moves the pair of corners on its edge, and the other axis is
     * zeroed. A delta is clamped to the image edge only when the dragged point currently lies on
     * that side of the bounding rect. Returns false and leaves all state unchanged when the moved
     * copy fails a check.
     */
    private boolean transform(int hitPoint, float dx, float dy) {
        PointF aPoint = null;
        PointF bPoint = null;

        // Both are copies, so rejected edits never touch cropRect or cropQuad.
        RectF originalRect = new RectF(cropRect);
        QuadrilateralF quadCopy = new QuadrilateralF(cropQuad);

        if ((hitPoint & TOP_LEFT_POINT) != 0) {
            aPoint = quadCopy.topLeft;
            if (dx < 0) {
                if ((aPoint.x == originalRect.left) && (originalRect.left + dx < imageRect.left)) {
                    // For example, with originalRect.left at 10, imageRect.left at 0 and dx at
                    // -25, dx becomes -10.
                    dx = imageRect.left - originalRect.left;
                }
            }

            if (dy < 0) {
                if ((aPoint.y == originalRect.top) && (originalRect.top + dy < imageRect.top)) {
                    dy = imageRect.top - originalRect.top;
                }
            }
        } else if ((hitPoint & TOP_RIGHT_POINT) != 0) {
            aPoint = quadCopy.topRight;
            if (dx > 0) {
                if ((aPoint.x == originalRect.right) && (originalRect.right + dx > imageRect.right)) {
                    dx = imageRect.right - originalRect.right;
                }
            }

            if (dy < 0) {
                if ((aPoint.y == originalRect.top) && (originalRect.top + dy < imageRect.top)) {
                    dy = imageRect.top - originalRect.top;
                }
            }
        } else if ((hitPoint & BOTTOM_LEFT_POINT) != 0) {
            aPoint = quadCopy.bottomLeft;
            if (dx < 0) {
                if ((aPoint.x == originalRect.left) && (originalRect.left + dx < imageRect.left)) {
                    dx = imageRect.left - originalRect.left;
                }
            }

            if (dy > 0) {
                if ((aPoint.y == originalRect.bottom) && (originalRect.bottom + dy > imageRect.bottom)) {
                    dy = imageRect.bottom - originalRect.bottom;
                }
            }
        } else if ((hitPoint & BOTTOM_RIGHT_POINT) != 0) {
            aPoint = quadCopy.bottomRight;
            if (dx > 0) {
                if ((aPoint.x == originalRect.right) && (originalRect.right + dx > imageRect.right)) {
                    dx = imageRect.right - originalRect.right;
                }
            }

            if (dy > 0) {
                if ((aPoint.y == originalRect.bottom) && (originalRect.bottom + dy > imageRect.bottom)) {
                    dy = imageRect.bottom - originalRect.bottom;
                }
            }
        } else if ((hitPoint & TOP_MIDDLE_POINT) != 0) {
            aPoint = quadCopy.topLeft;
            bPoint = quadCopy.topRight;
            if (dy < 0) {
                // Either corner of the edge lying on the bounding-rect top is enough to clamp the
                // shared delta, because both corners move together.
                if (((aPoint.y == originalRect.top) || (bPoint.y == originalRect.top))
                        && (originalRect.top + dy < imageRect.top)) {
                    dy = imageRect.top - originalRect.top;
                }
            }

            dx = 0;
        } else if ((hitPoint & BOTTOM_MIDDLE_POINT) != 0) {
            aPoint = quadCopy.bottomLeft;
            bPoint = quadCopy.bottomRight;
            if (dy > 0) {
                if (((aPoint.y == originalRect.bottom) || (bPoint.y == originalRect.bottom))
                        && (originalRect.bottom + dy > imageRect.bottom)) {
                    dy = imageRect.bottom - originalRect.bottom;
                }
            }

            dx = 0;
        } else if ((hitPoint & LEFT_MIDDLE_POINT) != 0) {
            aPoint = quadCopy.topLeft;
            bPoint = quadCopy.bottomLeft;
            if (dx < 0) {
                if (((aPoint.x == originalRect.left) || (bPoint.x == originalRect.left))
                        && (originalRect.left + dx < imageRect.left)) {
                    dx = imageRect.left - originalRect.left;
                }
            }

            dy = 0;
        } else if ((hitPoint & RIGHT_MIDDLE_POINT) != 0) {
            aPoint = quadCopy.topRight;
            bPoint = quadCopy.bottomRight;
            if (dx > 0) {
                if (((aPoint.x == originalRect.right) || (bPoint.x == originalRect.right))
                        && (originalRect.right + dx > imageRect.right)) {
                    dx = imageRect.right - originalRect.right;
                }
            }

            dy = 0;
        }

        // aPoint and bPoint refer to points inside quadCopy, so this changes the copy and not
        // cropQuad.
        aPoint.x += dx * TOUCH_MULTIPLIER;
        aPoint.y += dy * TOUCH_MULTIPLIER;
        if (bPoint != null) {
            bPoint.x += dx * TOUCH_MULTIPLIER;
            bPoint.y += dy * TOUCH_MULTIPLIER;
        }

        // Rejects crossed edges (left past right, top below bottom) and corners outside the
        // image. The multiplied delta can go further than the clamped one, so this check is
        // still needed.
        if ((quadCopy.topLeft.x > quadCopy.topRight.x)
                || (quadCopy.bottomLeft.x > quadCopy.bottomRight.x)
                || (quadCopy.topLeft.y > quadCopy.bottomLeft.y)
                || (quadCopy.topRight.y > quadCopy.bottomRight.y)
                || (quadCopy.topLeft.x < imageRect.left)
                || (quadCopy.topRight.x > imageRect.right)
                || (quadCopy.bottomLeft.x < imageRect.left)
                || (quadCopy.bottomRight.x > imageRect.right)
                || (quadCopy.topLeft.y < imageRect.top)
                || (quadCopy.topRight.y < imageRect.top)
                || (quadCopy.bottomLeft.y > imageRect.bottom)
                || (quadCopy.bottomRight.y > imageRect.bottom)) {

            return false;
        }

        if (!quadCopy.validate()) {
            return false;
        }

        // Commits only after every check passes, in the same set-then-compute order as move.
        cropRect.set(quadCopy.getBoundingRect());
        drawRect = computeLayoutRect();
        cropQuad.set(quadCopy);
        drawQuad = computeLayoutQuad();

        viewContext.invalidate();

        return true;
    }

    /**
     * Saves the current crop quad as the one to reset to.
     */
    public void commitCropPointsPosition() {
        origin = new QuadrilateralF(cropQuad);
    }

    /**
     * Maps a copy of cropQuad through matrix and converts it to the integer Quadrilateral used for
     * drawing and hit tests. cropQuad itself is not changed.
     */
    public Quadrilateral computeLayoutQuad() {
        QuadrilateralF copyQuad = new QuadrilateralF(cropQuad);
        copyQuad.applyMatrix(matrix);
        return new Quadrilateral(copyQuad);
    }

    /**
     * Draws nothing once cropping is done or while hidden. Without focus, it draws only a black
     * outline, plus the optional bounding rect. With focus, it dims the area outside the quad,
     * fills the area outside the image, then draws the outline, the bounding rect and the handles.
     */
    protected void draw(Canvas canvas) {
        if ((doneCropping) || (!isVisible)) {
            return;
        }
        canvas.save();
        Path path = new Path();
        if (!hasFocus()) {
            // outlinePaint is shared by both branches, so its colour is set again on every draw.
            outlinePaint.setColor(Color.BLACK);
            if (showBoundingRectangle) {
                canvas.drawRect(drawRect, boundingRectPaint);
            }
            path = new Path();
            path.setLastPoint(drawQuad.topLeft.x, drawQuad.topLeft.y);
            path.lineTo(drawQuad.topRight.x, drawQuad.topRight.y);
            path.lineTo(drawQuad.bottomRight.x, drawQuad.bottomRight.y);
            path.lineTo(drawQuad.bottomLeft.x, drawQuad.bottomLeft.y);
            path.lineTo(drawQuad.topLeft.x, drawQuad.topLeft.y);

            canvas.drawPath(path, outlinePaint);
        } else {
            Rect viewDrawingRect = new Rect();
            viewContext.getDrawingRect(viewDrawingRect);

            path.setLastPoint(drawQuad.topLeft.x, drawQuad.topLeft.y);
            path.lineTo(drawQuad.topRight.x, drawQuad.topRight.y);
            path.lineTo(drawQuad.bottomRight.x, drawQuad.bottomRight.y);
            path.lineTo(drawQuad.bottomLeft.x, drawQuad.bottomLeft.y);
            path.lineTo(drawQuad.topLeft.x, drawQuad.topLeft.y);

            outlinePaint.setColor(outlineColor);

            if (isClipPathSupported(canvas) && !debugFallback) {
                // The first DIFFERENCE clip excludes the quad interior, so filling the whole view
                // dims everything except the crop area. The second clip also excludes the image
                // bounds, so outerAreaPaint reaches only the area beyond the image.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawRect(viewDrawingRect, outsidePaint);
                canvas.clipRect(computeImageBoundRect(), Region.Op.DIFFERENCE);
                canvas.drawRect(viewDrawingRect, outerAreaPaint);
            } else {
                drawOutsideFallback(canvas);
            }

            // Restoring here removes the clips, so the outline and handles, which sit on and
            // inside the quad, are not cut away.
            canvas.restore();
            canvas.drawPath(path, outlinePaint);

            if (showBoundingRectangle) {
                Path boundingRectPath = new Path();
                boundingRectPath.addRect(new RectF(drawRect), Path.Direction.CW);
                canvas.drawPath(boundingRectPath, boundingRectPaint);
            }

            // Handles show when handleMode is Always (its initial value), or when it is Changing
            // during a Grow. With Never, they are not drawn.
            if (((handleMode == HandleMode.Always)
                    || ((handleMode == HandleMode.Changing) && (modifyMode == ModifyMode.Grow)))
                    && (!doneCropping)) {
                drawHandles(canvas);
            }
        }
    }

    public void flipImageRect() {
        // Swaps width and height and anchors the result at the origin. For example, (0,0,800,600)
        // becomes (0,0,600,800).
        imageRect = new RectF(0, 0, imageRect.height(), imageRect.width());
    }

    public QuadrilateralF getCropQuad() {
        return cropQuad;
    }

    public boolean getCroppingHappened() {
        return croppingHappened;
    }

    /**
     * Compares the touch, in view coordinates, with the mapped corners, using a square tolerance
     * of 60/scale on each axis. At scale 2, a touch 25 units right and 20 units up of a corner
     * hits it, while one 35 units away on either axis misses. Any corner hit sets
     * croppingHappened, and nothing here ever clears it. When cropping is done, the method returns
     * NONE and leaves hitPoint unchanged.
     */
    public int getHit(float x, float y) {
        if (doneCropping) {
            return NONE;
        }

        int retval = NONE;
        boolean cropPointChanged = false;
        Quadrilateral quad = computeLayoutQuad();

        float hysteresis = 60F / scale;

        if ((Math.abs(quad.topLeft.x - x) < hysteresis)
                && (Math.abs(quad.topLeft.y - y) < hysteresis)) {
            retval = retval | TOP_LEFT_POINT;
            cropPointChanged = true;
        }

        if ((Math.abs(quad.topRight.x - x) < hysteresis)
                && (Math.abs(quad.topRight.y - y) < hysteresis)) {
            retval = retval | TOP_RIGHT_POINT;
            cropPointChanged = true;
        }

        if ((Math.abs(quad.bottomLeft.x - x) < hysteresis)
                && (Math.abs(quad.bottomLeft.y - y) < hysteresis)) {
            retval |= BOTTOM_LEFT_POINT;
            cropPointChanged = true;
        }

        if ((Math.abs(quad.bottomRight.x - x) < hysteresis)
                && (Math.abs(quad.bottomRight.y - y) < hysteresis)) {
            retval = retval | BOTTOM_RIGHT_POINT;
            cropPointChanged = true;
        }
        if(cropPointChanged){
            croppingHappened  = true;
        }
        hitPoint = retval;

        return retval;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Each side is multiplied and then truncated toward zero by the int cast. For example, left
     * 33.3 at scale 3 gives 99.9, which becomes 99.
     */
    public Rect getScaledCropRect(float scale) {
        return new Rect((int) (cropRect.left * scale),
                (int) (cropRect.top * scale),
                (int) (cropRect.right * scale),
                (int) (cropRect.bottom * scale));
    }

    /**
     * Works on a copy. If the quad was turned 180 degrees, it rotates it back within imageRect's
     * width and height. Otherwise it applies each matrix in cropQuad.matrices in list order.
     */
    public QuadrilateralF getUnrotatedCropQuad() {
        QuadrilateralF quad = new QuadrilateralF(cropQuad);
        if (rotatedTo180) {
            quad.rotateBy(180, imageRect.width(), imageRect.height());
        } else {
            for (Matrix matrix : cropQuad.matrices) {
                quad.applyMatrix(matrix);
            }
        }
        return quad;
    }

    /**
     * Converts the view delta by dividing it by scale. For example, dx 30 at scale 2 becomes 15,
     * which transform then applies as 22.5. Returns whether transform committed the move.
     */
    boolean handleMotion(int hitPoint, float dx, float dy) {
        computeLayoutQuad();

        dx = dx / scale;
        dy = dy / scale;

        return transform(hitPoint, dx, dy);
    }

    public boolean hasFocus() {
        return isFocused;
    }

    /**
     * Refreshes only the view-space copies from cropRect, cropQuad and matrix. It does not ask the
     * view to redraw.
     */
    public void invalidate() {
        drawRect = computeLayoutRect();
        drawQuad = computeLayoutQuad();
    }

    @SuppressLint("NewApi")
    boolean isClipPathSupported(Canvas canvas) {
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) ||
                (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN)) {
            return false;
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) &&
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) ||
                (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)) {
            return !canvas.isHardwareAccelerated();
        } else {
            return true;
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void resetCropPoint() {
        // Only cropQuad changes here. cropRect, drawRect and drawQuad keep their old values until
        // something recomputes them.
        cropQuad = new QuadrilateralF(origin);
    }

    /**
     * Rotates the quad within the current imageRect size and rebuilds cropRect from it. imageRect
     * and the draw copies are not changed here.
     */
    public void rotateBy(int degrees) {
        float width = imageRect.width();
        float height = imageRect.height();
        cropQuad.rotateBy(degrees, width, height);
        cropRect = cropQuad.getBoundingRect();
    }

    public void setDebugFallback(boolean debugOn) {
        this.debugFallback = debugOn;
    }

    public void setDoneCropping(boolean done) {
        doneCropping = done;
    }

    public void setFocus(boolean isFocused) {
        this.isFocused = isFocused;
    }

    public void setMatrix(Matrix newMatrix) {
        // Copies the matrix, so later changes to the caller's matrix do not move the overlay.
        matrix = new Matrix(newMatrix);
    }

    public void setMode(ModifyMode mode) {
        // Leaving edit mode clears the pressed-handle bits, so handles go back to normal size on
        // the next draw.
        if (ModifyMode.None == mode) {
            hitPoint = NONE;
        }

        // The view is invalidated only on an actual mode change, which avoids redundant redraws.
        if (mode != modifyMode) {
            modifyMode = mode;
            viewContext.invalidate();
        }
    }

    public void setRotatedTo180(boolean rotatedTo180) {
        this.rotatedTo180 = rotatedTo180;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setShowBoundingRectangle(boolean showBoundingRectangle) {
        this.showBoundingRectangle = showBoundingRectangle;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Must run before any drawing, hit testing or motion. cropRect, cropQuad, imageRect and matrix
     * are all assigned before computeLayoutRect and computeLayoutQuad, which read them.
     */
    public void setup(Matrix m, Rect imageRect, QuadrilateralF cropQuad, boolean maintainAspectRatio) {
        Context context = viewContext.getContext();
        matrix = new Matrix(m);
        cropRect = cropQuad.getBoundingRect();
        this.cropQuad = new QuadrilateralF(cropQuad);
        this.origin = new QuadrilateralF(cropQuad);
        this.imageRect = new RectF(imageRect);
        this.maintainAspectRatio = maintainAspectRatio;
        // Width over height of the starting bounds, so a 400x200 quad gives 2.0. A zero height
        // makes this float division give infinity or NaN instead of throwing.
        initialAspectRatio = cropRect.width() / cropRect.height();
        drawRect = computeLayoutRect();
        drawQuad = computeLayoutQuad();
        Resources resources = context.getResources();
        UIConfigValueParser parser = new UIConfigValueParser(context);
        // Uses the configured outline colour if it parses as a colour. Otherwise it uses the
        // default config's value.
        parser.parse(ImageCaptureInitializer.getImageCaptureConfig().getPreviewViewCropOutlineColor());
        int outlineColorId;
        if (parser.isColor()) {
            outlineColorId = parser.getColorID();
        } else {
            outlineColorId = parser.parse(ImageCaptureConfigFactory.createDefaultImageCaptureConfig().getPreviewViewCropOutlineColor())
                    .getColorID();
        }
        // Keeps the RGB of the outline colour and replaces its alpha with 0x40, so 0xFF112233
        // becomes 0x40112233. The result is used for the outer handle disc.
        int outlineCropHandleLightColor = outlineColorId & 0x00FFFFFF | 0x40000000;
        // Alpha 100 of 255 gives the translucent dark fill that dims the area outside the quad.
        outsidePaint.setARGB(100, 50, 50, 50);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlineColor = outlineColorId;
        outlineWidth = resources.getDimension(R.dimen.sc_imagecapture_crop_outline_stroke_width);
        outlinePaint.setStrokeWidth(outlineWidth);
        boundingRectPaint.setStyle(Paint.Style.STROKE);
        boundingRectPaint.setAntiAlias(true);
        // The dash pattern is 10 units drawn, then 20 units skipped. The stroke is half the
        // outline width.
        boundingRectPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        boundingRectPaint.setColor(Color.YELLOW);
        boundingRectPaint.setStrokeWidth(outlineWidth / 2);
        handleInnerCircleRadius = resources.getDimension(R.dimen.sc_imagecapture_crop_handle_inner_circle_radius);
        handleOuterCircleRadius = resources.getDimension(R.dimen.sc_imagecapture_crop_handle_outer_circle_radius);
        handlePressedInnerCircleRadius = resources.getDimension(R.dimen.sc_imagecapture_crop_handle_pressed_inner_circle_radius);
        handlePressedOuterCircleRadius = resources.getDimension(R.dimen.sc_imagecapture_crop_handle_pressed_outer_circle_radius);
        middleHandleHeight = resources.getDimension(R.dimen.sc_imagecapture_crop_middle_handle_height);
        middleHandleWidth = resources.getDimension(R.dimen.sc_imagecapture_crop_middle_handle_width);
        middleHandleRectRadius = resources.getDimension(R.dimen.sc_imagecapture_crop_middle_handle_rect_radius);
        handleCenterPaint.setColor(resources.getColor(R.color.crop_handle_center_color));
        handleCenterPaint.setStyle(Paint.Style.FILL);
        handleCenterPaint.setAntiAlias(true);

        handleInnerPaint.setColor(outlineColorId);
        handleInnerPaint.setStyle(Paint.Style.STROKE);
        handleInnerPaint.setStrokeWidth(resources.getDimension(R.dimen.sc_imagecapture_crop_handle_inner_stroke_width));
        handleInnerPaint.setAntiAlias(true);

        handleOuterPaint.setColor(outlineCropHandleLightColor);
        handleOuterPaint.setStyle(Paint.Style.FILL);
        handleOuterPaint.setAntiAlias(true);

        // The same parse-or-default fallback, applied to the colour painted beyond the image
        // bounds.
        parser.parse(ImageCaptureInitializer.getImageCaptureConfig().getImagePreviewBackgroundColor());

        int imagePreviewBackgroundColor;
        if (parser.isColor()) {
            imagePreviewBackgroundColor = parser.getColorID();
        } else {
            imagePreviewBackgroundColor = parser.parse(ImageCaptureConfigFactory.createDefaultImageCaptureConfig()
                    .getImagePreviewBackgroundColor()).getColorID();
        }

        outerAreaPaint.setColor(imagePreviewBackgroundColor);
        outerAreaPaint.setStyle(Paint.Style.FILL);
        outerAreaPaint.setAntiAlias(true);
        // Resets the edit and done state, so a setup call on a used instance starts fresh.
        modifyMode = ModifyMode.None;

        doneCropping = false;
    }

    /**
     * Decides when draw() shows handles. Changing shows them only while modifyMode is Grow.
     */
    enum HandleMode {
        Changing, Always, Never
    }

    /**
     * The current edit state. Setting None through setMode clears hitPoint.
     */
    enum ModifyMode {
        None, Move, Grow
    }
}
