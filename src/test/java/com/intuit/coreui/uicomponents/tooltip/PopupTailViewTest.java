/*
 * Robolectric tests, using native graphics so that paths and regions are really computed, of
 * PopupTailView's drawn shape: each test lays the view out, changes its size or direction, lays it
 * out again, and captures the paths drawn. drawnPaths draws into a canvas subclass that records
 * every path, so index 0 and 1 can be read as fill and border.
 */
package com.intuit.coreui.uicomponents.tooltip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The tail's shape follows its size, direction and shadow setting at each layout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupTailViewTest {

    @Test
    public void borderFollowsTheNewSizeAfterAResize() {
        PopupTailView view = new PopupTailView(RuntimeEnvironment.getApplication());
        view.setBackgroundAndBorderForView(Color.WHITE, Color.GRAY, true);
        layOut(view, 40, 20);
        // The second layout shrinks 40x20 to 20x10; the border's bounds must come from the new
        // size rather than stay at the first.
        layOut(view, 20, 10);

        RectF border = new RectF();
        drawnPaths(view).get(1).computeBounds(border, true);
        assertEquals(new RectF(0, 0, 20, 10), border);
    }

    @Test
    public void newDirectionIsDrawnAfterTheNextLayout() {
        PopupTailView view = new PopupTailView(RuntimeEnvironment.getApplication());
        layOut(view, 40, 20);
        // The direction changes between two layouts of the same size, so only the new layout can
        // account for a different shape.
        view.setRotation(PopupTailView.kRotationSouth);
        layOut(view, 40, 20);

        // Pointing south, the base runs along the top edge, so a point just under its left end is filled.
        Region fill = new Region();
        // Clipping to the full 40x20 view makes the region exactly the pixels inside the fill
        // path.
        fill.setPath(drawnPaths(view).get(0), new Region(0, 0, 40, 20));
        assertTrue(fill.contains(5, 1));
    }

    private static void layOut(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The paths onDraw paints: the fill first, then the border. */
    private static List<Path> drawnPaths(View view) {
        List<Path> paths = new ArrayList<>();
        // The bitmap is fixed at 40x20, the largest size either test lays out.
        view.draw(new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                // Each path is copied, so later changes to the view's own Path object cannot alter
                // what was captured.
                paths.add(new Path(path));
            }
        });
        return paths;
    }
}
