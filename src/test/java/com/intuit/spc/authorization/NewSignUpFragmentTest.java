/*
 * Hosts the newer sign-up form inside the client activity and checks its validation step by step.
 * setUp starts the activity from the intent the client issues, pushes the fragment with a fixed
 * configuration and a US/CA country list, and finds the form's rows. Each check types into rows by
 * position, clicks sign up, drains the looper, and reads that row's error text, or null when its
 * error layout is hidden.
 */
package com.intuit.spc.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.intuit.qbes.mobilescanner.BuildConfig;
import com.intuit.spc.authorization.ui.signin.SignInConfiguration;
import com.intuit.spc.authorization.ui.signup.NewSignUpFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The newer sign-up form (nothing in the SDK opens it, so the test puts it on the SDK's host): it
 * refuses to go on while a shown field is empty or invalid, and shows that field's error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AuthorizationClientActivityTest.HostApp.class)
public class NewSignUpFragmentTest {
    /**
     * Positions of the rows within the form; the tests depend on these four rows coming first, in
     * this order.
     */
    private static final int EMAIL = 0, CONFIRM_EMAIL = 1, PASSWORD = 2, CONFIRM_PASSWORD = 3;

    private AuthorizationClientActivity activity;
    private ViewGroup form;

    @Before
    public void setUp() throws Exception {
        AuthorizationClientActivityTest.HostApp app = (AuthorizationClientActivityTest.HostApp) RuntimeEnvironment.getApplication();
        app.client = new AuthorizationClient(app, BuildConfig.IDENTITY_ENV, "YOUR_APP_SECRET", 0, "YOUR_OFFERING_ID", "YOUR_APP_ID");
        app.client.startAuthorizationClientActivity(app, new SignInConfiguration());
        // The client's start call only records an intent, so the activity is built from it by
        // hand.
        activity = Robolectric.buildActivity(AuthorizationClientActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        activity.pushFragmentOntoStack(NewSignUpFragment.Companion.newInstance(
                new NewSignUpFragment.Config(false, true, true, false, false, false, false, java.util.Arrays.asList("US", "CA"))), false, false);
        // Draining the looper lets the fragment transaction commit before the form is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.formContainerLayout)).getChildAt(0);
    }

    private View field(int index) {
        return form.getChildAt(index);
    }

    private void type(int index, String text) {
        ((TextView) field(index).findViewById(R.id.editText)).setText(text);
    }

    /**
     * A null result means the field's error layout is not visible, so that field passed
     * validation.
     */
    private String submitAndGetError(int index) {
        activity.findViewById(R.id.signUpButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View errorLayout = field(index).findViewById(R.id.errorLayout);
        return errorLayout.getVisibility() == View.VISIBLE
                ? ((TextView) field(index).findViewById(R.id.errorTextView)).getText().toString() : null;
    }

    @Test
    public void formRefusesEmptyAndInvalidFieldsUntilEachIsValid() {
        // The confirm-email row stays hidden until a valid email has been entered.
        assertFalse(field(CONFIRM_EMAIL).isShown());
        assertEquals(activity.getString(R.string.invalid_email_address), submitAndGetError(EMAIL));

        type(EMAIL, "carl@example");
        assertEquals(activity.getString(R.string.invalid_email_address), submitAndGetError(EMAIL));

        type(EMAIL, "carl@example.com");
        assertTrue(field(CONFIRM_EMAIL).isShown());
        assertNull(submitAndGetError(EMAIL));
        assertEquals(activity.getString(R.string.invalid_confirm_email_address), submitAndGetError(CONFIRM_EMAIL));

        type(CONFIRM_EMAIL, "CARL@example.com");
        // A password that contains the email is rejected with the password-rules message even
        // though it mixes case, digits and a symbol.
        type(PASSWORD, "carl@example.com1A!");
        assertEquals(activity.getString(R.string.create_password_rules), submitAndGetError(PASSWORD));

        type(PASSWORD, "Correct-Horse-9");
        type(CONFIRM_PASSWORD, "Correct-Horse-8");
        assertEquals(activity.getString(R.string.invalid_confirm_password), submitAndGetError(CONFIRM_PASSWORD));

        type(CONFIRM_PASSWORD, "Correct-Horse-9");
        assertNull(submitAndGetError(CONFIRM_PASSWORD));
        // By the end, no row still shows an error.
        for (int i = EMAIL; i <= CONFIRM_PASSWORD; i++) {
            assertEquals(View.GONE, field(i).findViewById(R.id.errorLayout).getVisibility());
        }
    }
}
