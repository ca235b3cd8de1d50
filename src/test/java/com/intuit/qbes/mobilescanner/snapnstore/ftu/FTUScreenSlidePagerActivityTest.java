/*
 * Walks the two first-run walkthrough screens, each built on a ViewPager2. Paging changes which
 * dot shows the selected drawable and toggles the skip and get-started controls. The ending button
 * clears the first-run flag, starts PRCMainActivity and finishes the screen. The helpers page
 * without animation and idle the main looper, so page-change callbacks have run before any check.
 */
package com.intuit.qbes.mobilescanner.snapnstore.ftu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.intuit.qbes.mobilescanner.PRCMainActivity;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FTUScreenSlidePagerActivityTest {

    /**
     * Jumps straight to the position without smooth scrolling, then idles so the pager's callbacks
     * update the dots and buttons.
     */
    private static void page(Activity screen, int pager, int position) {
        ((ViewPager2) screen.findViewById(pager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each listed dot must show the selected drawable if it is the selected one and the unselected
     * drawable otherwise; the check reads the resource id the drawable was created from.
     */
    private static void assertDots(Activity screen, int selected, int... dots) {
        for (int dot : dots) {
            int expected = dot == selected ? R.drawable.ftu_selected_dot : R.drawable.ftu_unselected_dot;
            assertEquals(expected, shadowOf(((ImageView) screen.findViewById(dot)).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Expects the flag to read FTU_RECEIPT before the tap and FTU_NONE after it, so the screen
     * itself marks the walkthrough as seen.
     */
    private static void assertEndsInMainWithFtuSeen(Activity screen, int button) {
        assertEquals("FTU_RECEIPT", Utilities.getShowFTU(screen));
        screen.findViewById(button).performClick();
        assertEquals("FTU_NONE", Utilities.getShowFTU(screen));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PRCMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void walkthroughPagesWithItsDotsAndBackAndSkipEndsIt() {
        FTUScreenSlidePagerActivity screen = Robolectric.buildActivity(FTUScreenSlidePagerActivity.class).setup().get();
        page(screen, R.id.pager, 1);
        // ViewPager2 tags its page fragments "f" plus the position, so "f1" is the second page.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("f1") instanceof FTUScreenSlidePage2Fragment);
        assertDots(screen, R.id.ftu_selection_dot_2, R.id.ftu_selection_dot_1, R.id.ftu_selection_dot_2);
        // On the last page of this two-page walkthrough, skip is hidden and get-started is shown.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ftu_skip).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ftu_get_started_button).getVisibility());

        // Back on the second page returns to the first page instead of leaving the screen.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertDots(screen, R.id.ftu_selection_dot_1, R.id.ftu_selection_dot_1, R.id.ftu_selection_dot_2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ftu_skip).getVisibility());
        assertEndsInMainWithFtuSeen(screen, R.id.ftu_skip);
    }

    @Test
    public void upgraderShowsTheIconTitleFromPageTwoAndGetStartedOnTheLastPageEndsIt() {
        FTUUpgraderScreenSlidePagerActivity screen =
                Robolectric.buildActivity(FTUUpgraderScreenSlidePagerActivity.class).setup().get();
        int[] dots = {R.id.ftu_upgrader_selection_dot_1, R.id.ftu_upgrader_selection_dot_2, R.id.ftu_upgrader_selection_dot_3};
        page(screen, R.id.upgrader_pager, 1);
        assertDots(screen, dots[1], dots);
        // From the second page on, the upgrader shows the main icon and hides the title without an
        // icon; skip stays visible until the last page.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ftu_upgrader_main_icon).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ftu_upgrader_main_title_no_icon).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ftu_upgrader_skip).getVisibility());

        page(screen, R.id.upgrader_pager, 2);
        // "f2" is the third and last page, where skip is hidden and get-started ends the
        // walkthrough.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("f2") instanceof FTUUpgraderScreenSlidePage3Fragment);
        assertDots(screen, dots[2], dots);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ftu_upgrader_skip).getVisibility());
        assertEndsInMainWithFtuSeen(screen, R.id.ftu_upgrader_get_started_button);
    }
}
