/*
 * Checks that a sign-out which completes after the snap fragment was removed starts no activity.
 * The fragment is added to a bare AppCompatActivity and then removed, each with commitNow.
 * onLogoutSuccess is then called directly, as a late callback would call it.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The snap screen and the sign-out it starts. */
@RunWith(RobolectricTestRunner.class)
public class SnapFragmentTest {

    @Test
    public void aSignOutThatEndsAfterTheScreenWasLeftOpensNothing() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SnapFragment snap = SnapFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, snap).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(snap).commitNow();

        snap.onLogoutSuccess();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
