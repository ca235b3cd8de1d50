/*
 * Drives the main screen under Robolectric. Each test seeds accounts or a session through
 * SignedInUser, builds PRCMainActivity, and clicks through the sign-in, settings or company
 * screens it starts. It then checks the drawer header of the main screen that comes back, along
 * with the authorization state. The sign-in state lives in the AuthManager singleton and in
 * SignedInUser, so tearDown forgets the user after every test. Asynchronous steps are waited on
 * with SignedInUser.await on a condition rather than by idling a looper.
 */
package com.intuit.qbes.mobilescanner;

import static com.intuit.qbes.mobilescanner.WarehouseTestBase.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.Prefs;
import com.intuit.qbes.mobilescanner.snapnstore.realm.RealmSelectionActivity;
import com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants;
import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.handshake.AuthorizationState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Signing in and out from PRCMainActivity's drawer header, and choosing a company from Home. */
@RunWith(RobolectricTestRunner.class)
public class PRCMainActivityTest {
    /**
     * Offering id passed with every company seeded in this class.
     */
    private static final String OFFERING = "Intuit.sbg.quickbooks-win-us";

    @After
    public void tearDown() throws Exception {
        // Runs after every test, signed in or not, so no session left by one test makes the next
        // start signed in.
        SignedInUser.forget();
    }

    /**
     * Reads the live state from the singleton client, so each call reflects sign-ins and sign-outs
     * made since the last one.
     */
    private static AuthorizationState state() {
        return AuthManager.getInstance().getAuthorizationClient().getAuthorizationState();
    }

    /**
     * False both when the id is absent from the layout and when the view or any ancestor is
     * hidden. isShown walks the parent chain, so a field on a step not yet reached counts as not
     * shown.
     */
    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Returns null for a field that is not VISIBLE (GONE or INVISIBLE), so an assertion can tell a
     * hidden field from one showing empty text. Unlike shown, this throws if the id is missing.
     */
    private static String header(Activity main, int id) {
        TextView view = main.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void signInFromTheHeaderStoresTheUserAndShowsTheEmail() throws Exception {
        // Seeds an account whose phone must be verified and which has exactly one company. Sign-in
        // therefore passes through the one-time code step, and company selection later lists one
        // row.
        SignedInUser.account("header@example.com");
        SignedInUser.signInServer().verifyPhone("header@example.com", "+1 650 555 0123");
        SignedInUser.accounts().company("header@example.com", "h-1", "Header Co", OFFERING);
        PRCMainActivity main = Robolectric.buildActivity(PRCMainActivity.class).setup().get();

        main.findViewById(R.id.nav_header_signin_button).performClick();
        AuthorizationClientActivity signIn = next(main, AuthorizationClientActivity.class);
        ((TextView) signIn.findViewById(R.id.user_id_edit_text)).setText("header@example.com");
        ((TextView) signIn.findViewById(R.id.password_edit_text)).setText(SignedInUser.PASSWORD);
        signIn.findViewById(R.id.sign_in_button).performClick();
        // The phone to verify gets the code screen; a wrong code is refused, the sent one signs in.
        SignedInUser.await(() -> shown(signIn, R.id.one_time_password_code));
        EditText code = signIn.findViewById(R.id.one_time_password_code);
        // Picks a code that differs from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000. The refusal path runs whatever code was generated.
        code.setText("000000".equals(SignedInUser.signInServer().lastCode("header@example.com")) ? "111111" : "000000");
        // The message showing and the field being enabled again mark the wrong code as checked and
        // refused; the state must still be signed out.
        SignedInUser.await(() -> shown(signIn, R.id.one_time_password_message) && code.isEnabled());
        assertEquals(AuthorizationState.SIGNED_OUT, state());
        code.setText(SignedInUser.signInServer().lastCode("header@example.com"));
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences stored = app.getSharedPreferences("ReceiptCaptureData", Context.MODE_PRIVATE);
        // The pseudonym is the last of the user info that AuthUserService stores.
        SignedInUser.await(() -> !stored.getString(app.getString(R.string.pseudonymUserId), "").isEmpty());

        // Once the pseudonym is stored, the user id in Prefs must be non-empty, and both ids held
        // by DocServiceConstants must match what was stored.
        assertEquals(AuthorizationState.SIGNED_IN, state());
        assertFalse(Prefs.INSTANCE.getIusUserId().isEmpty());
        assertEquals(Prefs.INSTANCE.getIusUserId(), DocServiceConstants.Companion.getUserID());
        assertEquals(stored.getString(app.getString(R.string.pseudonymUserId), ""), DocServiceConstants.Companion.getPseudonymUserId());
        // Signing in moves on to company selection. Its list fills asynchronously, so the test
        // waits for the one seeded company.
        RealmSelectionActivity companies = next(main, RealmSelectionActivity.class);
        SignedInUser.await(() -> ((RecyclerView) companies.findViewById(R.id.listCFRecyclerView)).getAdapter().getItemCount() == 1);
        // Back from company selection shows the main screen again.
        companies.onBackPressed();
        PRCMainActivity shown = next(companies, PRCMainActivity.class);
        // After sign-in the header hides the sign-in button and shows the email. No company has
        // been chosen yet, so the company line shows the no-company text.
        assertEquals(View.GONE, shown.findViewById(R.id.nav_header_signin_button).getVisibility());
        assertEquals("header@example.com", header(shown, R.id.nav_header_email_id));
        assertEquals(shown.getString(R.string.no_company_selected), header(shown, R.id.nav_header_company_name));
    }

    @Test
    public void settingsShowsTheVersionAndSignOutBringsBackTheSignInButton() throws Exception {
        // Starts signed in, so the header needs no sign-in step.
        SignedInUser.signIn("settings@example.com");
        PRCMainActivity main = Robolectric.buildActivity(PRCMainActivity.class).setup().get();
        ExpandableListView drawer = main.findViewById(R.id.expandableListView);

        // performItemClick takes a flat list position, so group 3 is packed and converted first.
        // The next screen must be MainSettingsActivity.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3)), 0);
        // Runs the click's posted work so the settings screen is started before next reads it.
        ShadowLooper.idleMainLooper();
        MainSettingsActivity settings = next(main, MainSettingsActivity.class);
        // Compared with a fixed string, so this assertion must change whenever the app version
        // does.
        assertEquals("3.0.1.0", ((TextView) settings.findViewById(R.id.versionNo)).getText().toString());
        settings.findViewById(R.id.signOutButton).performClick();
        // Sign-out finishes the settings screen asynchronously; waiting for isFinishing keeps the
        // state check below from racing it.
        SignedInUser.await(settings::isFinishing);

        assertEquals(AuthorizationState.SIGNED_OUT, state());
        PRCMainActivity shown = next(settings, PRCMainActivity.class);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.nav_header_signin_button).getVisibility());
        // With no user, the email field is hidden, which header reports as null.
        assertNull(header(shown, R.id.nav_header_email_id));
    }

    @Test
    public void switchCompanyFromHomeShowsTheChosenCompany() throws Exception {
        // Two companies under one account, seeded before sign-in; adapter position 1 is expected
        // to be the second, Beta.
        SignedInUser.accounts().company("switch@example.com", "s-1", "Alpha", OFFERING);
        SignedInUser.accounts().company("switch@example.com", "s-2", "Beta", OFFERING);
        SignedInUser.signIn("switch@example.com");
        PRCMainActivity main = Robolectric.buildActivity(PRCMainActivity.class).setup().get();

        main.findViewById(R.id.switchCompany).performClick();
        RealmSelectionActivity companies = next(main, RealmSelectionActivity.class);
        RecyclerView list = companies.findViewById(R.id.listCFRecyclerView);
        SignedInUser.await(() -> list.getAdapter().getItemCount() == 2);
        // RecyclerView binds no holders until it is measured and laid out. measure(0, 0) leaves
        // the size unspecified, and the tall layout leaves room for both rows, so the holder at
        // position 1 exists.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        companies.findViewById(R.id.btn_continue).performClick();

        PRCMainActivity shown = next(companies, PRCMainActivity.class);
        // The chosen company shows in the drawer header and on the home card, and the home button
        // then reads as switch company.
        assertEquals("Beta", header(shown, R.id.nav_header_company_name));
        assertEquals("switch@example.com", header(shown, R.id.nav_header_email_id));
        assertEquals("Beta", ((TextView) shown.findViewById(R.id.selected_companyName)).getText().toString());
        assertEquals(shown.getString(R.string.switch_company), ((TextView) shown.findViewById(R.id.switchCompany)).getText().toString());
    }
}
