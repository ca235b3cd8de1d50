// Stand-in for the Scanbot camera's document outline overlay (the proprietary Scanbot SDK, which no
// registry serves): a view that keeps the outline and fill colours it is given. With no detector
// there is no polygon, so it draws nothing.
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PolygonView extends View {

    private int strokeColor;
    private int fillColor;

    public PolygonView(Context context) {
        super(context);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }
}
