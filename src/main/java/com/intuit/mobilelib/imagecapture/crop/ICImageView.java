/*
 * Shows a picture and paints crop quadrilaterals over it that touch can reshape. After each layout
 * every quadrilateral gets the current image matrix, so its corners land where the picture is
 * drawn. A drag is a down event that picks the first quadrilateral hit, then moves that pass it
 * each step of the finger, then an up or cancel that releases it.
 */
package com.intuit.mobilelib.imagecapture.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview's image: the picture fitted to the view, with the crop quadrilaterals (HighlightView)
 * drawn over it and their corners dragged by touch.
 */
public class ICImageView extends AppCompatImageView {

    private final ArrayList<HighlightView> highlightViews = new ArrayList<>();
    private boolean highlightViewsShown = true;
    /**
     * The quadrilateral being dragged, null between gestures; motionEdge holds the hit value
     * getHit returned for it, and lastX, lastY hold the previous touch point in view coordinates.
     */
    private HighlightView motionHighlightView;
    private int motionEdge;
    private float lastX;
    private float lastY;

    public ICImageView(Context context) {
        super(context);
    }

    public ICImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ICImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Kept for the callers; the view's own context is used. */
    public void setContext(Context context) {
    }

    public List<HighlightView> getHighlightViews() {
        return highlightViews;
    }

    /** Image to view coordinates, as the picture is drawn now. */
    public Matrix getScaleMatrix() {
        // Copied so a caller can change the returned matrix without moving the picture.
        return new Matrix(getImageMatrix());
    }

    public void clear() {
        highlightViews.clear();
        invalidate();
    }

    public void add(HighlightView highlightView) {
        highlightViews.add(highlightView);
        invalidate();
    }

    public void toggleHighlightViews(boolean show) {
        highlightViewsShown = show;
        for (HighlightView hv : highlightViews) {
            hv.setVisible(show);
        }
        invalidate();
    }

    /** Turns the picture by the given degrees from where it stands. */
    public void rotateImage(int degrees, boolean animate) {
        if (animate) {
            animate().rotationBy(degrees).start();
        } else {
            setRotation(getRotation() + degrees);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (HighlightView hv : highlightViews) {
            // Layout can change how the picture is fitted, so each quadrilateral's matrix is
            // refreshed here rather than once when it is added.
            hv.setMatrix(getImageMatrix());
            hv.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlightViewsShown) {
            for (HighlightView hv : highlightViews) {
                hv.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The loop breaks on the first hit, so on overlap the earliest added quadrilateral
                // takes the drag; a miss leaves motionHighlightView null and later moves do
                // nothing.
                for (HighlightView hv : highlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.NONE) {
                        motionEdge = edge;
                        motionHighlightView = hv;
                        lastX = event.getX();
                        lastY = event.getY();
                        hv.setMode(HighlightView.ModifyMode.Grow);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlightView != null) {
                    // The step since the last event is passed: a move from (100, 40) to (104, 37)
                    // sends 4, -3, then the new point becomes the last.
                    motionHighlightView.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    motionHighlightView.invalidate();
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (motionHighlightView != null) {
                    motionHighlightView.setMode(HighlightView.ModifyMode.None);
                    motionHighlightView = null;
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Consuming every event, even a down that hits nothing, keeps the move and up events of
        // the gesture coming to this view.
        return true;
    }
}
