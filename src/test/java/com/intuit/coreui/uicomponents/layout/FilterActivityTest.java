/*
 * Robolectric tests of FilterActivity launched through buildLaunchIntent: one builds a sort screen
 * with three options and "Name" preselected, taps an option and reads the finished activity's
 * result; the other launches with an empty title and null lists, then cancels. Results are read
 * back with FilterActivity.getSelectedIndex on the result intent held by the activity's shadow.
 */
package com.intuit.coreui.uicomponents.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.intuit.coreui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The filter screen: a tap on an option ends it with that option's index as the result. */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    @Test
    public void tappedOptionIsReturnedAsTheResult() {
        Intent intent = FilterActivity.buildLaunchIntent(RuntimeEnvironment.getApplication(), "Sort",
                "Sort by", new ArrayList<>(Arrays.asList("Name", "Date", "Quantity")),
                new ArrayList<>(Collections.singletonList("Name")));
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, intent).setup();
        FilterActivity activity = controller.get();
        // Idling the main looper lets pending layout work run, so the rows exist before they are
        // looked up by position.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sort", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        FilterView filterView = activity.findViewById(R.id.filter);
        // Position 0 is the "Sort by" header; "Quantity" is the third option.
        RecyclerView.ViewHolder quantity = filterView.findViewHolderForAdapterPosition(3);
        assertEquals("Quantity", ((TextView) quantity.itemView).getText().toString());
        quantity.itemView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Single select within the section: "Name" is unchecked, "Quantity" (option 2) is the one chosen.
        assertEquals(2, FilterActivity.getSelectedIndex(shadowOf(activity).getResultIntent()));
        // The saved preferences hold exactly one entry after the tap, matching the single choice.
        assertEquals(1, filterView.getSavedPreferences().size());
    }

    @Test
    public void screenOpenedWithDefaultExtrasCanBeCancelled() {
        // An empty title and a null header, option list and preselection must still give a screen
        // that opens.
        Intent intent = FilterActivity.buildLaunchIntent(RuntimeEnvironment.getApplication(), "", null, null, null);
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.action_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Here getSelectedIndex gives 0 for the cancelled result, the same number a choice of the
        // first option gives, so only the result code tells them apart.
        assertEquals(0, FilterActivity.getSelectedIndex(shadowOf(activity).getResultIntent()));
    }
}
