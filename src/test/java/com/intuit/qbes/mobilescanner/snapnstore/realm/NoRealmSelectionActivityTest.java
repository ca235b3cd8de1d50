/*
 * Checks that the sign-in-with-a-different-account button on the no-company screen starts the
 * authorization activity and finishes this screen.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.spc.authorization.AuthorizationClientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoRealmSelectionActivityTest {

    /** "Sign in with a different account" opens the sign-in screen and closes this one. */
    @Test
    public void signInWithDifferentAccountOpensSignIn() {
        NoRealmSelectionActivity activity = Robolectric.buildActivity(NoRealmSelectionActivity.class).setup().get();

        activity.findViewById(R.id.signInDifferentAcct).performClick();

        // No waiting happens between the click and these checks, so both effects must happen
        // during the click itself.
        assertTrue(activity.isFinishing());
        assertEquals(AuthorizationClientActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
