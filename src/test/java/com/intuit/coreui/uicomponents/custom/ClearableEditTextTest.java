/*
 * Robolectric test that taps a laid-out ClearableEditText at two x positions and checks which tap
 * clears its text; tapAt sends a down and an up event at the same point, so the field sees a
 * complete tap.
 */
package com.intuit.coreui.uicomponents.custom;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clear icon at the end of the field empties it; a tap elsewhere keeps the text. */
@RunWith(RobolectricTestRunner.class)
public class ClearableEditTextTest {

    private static void tapAt(ClearableEditText field, float x) {
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and use y=10, which lies inside the field's 48-pixel
        // height.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void tapOnTheClearIconEmptiesTheField() {
        ClearableEditText field = new ClearableEditText(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light));
        // A 300-pixel-wide layout puts x=295 at the end edge, where the clear icon is expected,
        // and x=100 well away from it.
        field.layout(0, 0, 300, 48);
        field.setText("warehouse 4");

        tapAt(field, 100);
        assertEquals("warehouse 4", field.getText().toString());

        tapAt(field, 295);
        assertEquals("", field.getText().toString());
    }
}
