/*
 * Checks the two actions on the screen shown to a signed-in user who sees no company: signing in
 * as someone else and opening the help article. The first test signs an account in through
 * SignedInUser, and tearDown clears it after each test so the next one starts signed out.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.handshake.AuthorizationState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DontSeeMyCompanyActivityTest {

    @After
    public void tearDown() throws Exception {
        SignedInUser.forget();
    }

    /** "Sign in with a different account" signs the user out, then opens the sign-in screen. */
    @Test
    public void signInWithDifferentAccountSignsOutThenOpensSignIn() throws Exception {
        SignedInUser.signIn("nocompany@example.com");
        DontSeeMyCompanyActivity activity = Robolectric.buildActivity(DontSeeMyCompanyActivity.class).setup().get();

        activity.findViewById(R.id.dontSeeMyCompanySignIn).performClick();
        // Sign-out completes asynchronously; the test waits until the activity is finishing before
        // checking that sign-out happened and sign-in was opened.
        SignedInUser.await(activity::isFinishing);

        // The sign-out must reach AuthManager's client, not just this screen.
        assertEquals(AuthorizationState.SIGNED_OUT, AuthManager.getInstance().getAuthorizationClient().getAuthorizationState());
        // The sign-in intent is read from the application's record of started activities.
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthorizationClientActivity.class.getName(), signIn.getComponent().getClassName());
    }

    /** "Learn more" opens the help article in the browser. */
    @Test
    public void learnMoreOpensHelpArticle() {
        DontSeeMyCompanyActivity activity = Robolectric.buildActivity(DontSeeMyCompanyActivity.class).setup().get();

        activity.findViewById(R.id.dontSeeMyCompanyLearnMore).performClick();

        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The intent's data must be the help-article URL from the string resource.
        assertEquals(activity.getString(R.string.kbArticleDidntSeeCompany), help.getDataString());
    }
}
