/*
 * Checks the country choice screen. Each case builds a fresh activity, clicks the given cards in
 * order, then clicks continue, and reads the "country" extra from the OK result the activity
 * finishes with. The three cases cover one card chosen, a later click replacing an earlier one,
 * and the value returned when nothing is clicked.
 */
package com.intuit.qbes.mobilescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountrySelectionActivityTest {

    /**
     * Each call sets up its own activity, so no selection carries over from one case to the next.
     */
    private static String chooseAndContinue(int... cards) {
        CountrySelectionActivity screen = Robolectric.buildActivity(CountrySelectionActivity.class).setup().get();
        for (int card : cards) {
            screen.findViewById(card).performClick();
        }
        screen.findViewById(R.id.btn_continue).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra("country");
    }

    @Test
    public void theChosenCardIsReturnedAndTheCardsActAsARadioPair() {
        assertEquals("ca", chooseAndContinue(R.id.caCard));
        assertEquals("us", chooseAndContinue(R.id.caCard, R.id.usaCard));
        // With no card clicked, continue still finishes with OK and returns "us", so the USA card
        // is the one selected from the start.
        assertEquals("us", chooseAndContinue());
    }
}
