/*
 * Checks the company-selection screen against accounts set up through SignedInUser. Companies load
 * page by page, and only those with the granted offering are listed. A user with none is sent to
 * NoRealmSelectionActivity, and a chosen company is stored so it survives an application restart.
 * open starts the screen the way the home page does and waits for the list or a redirect; name
 * lays out one row so its text can be read.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.PRCMainActivity;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthUtil;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealmSelectionActivityTest {
    /**
     * The offering a company must carry to be listed; companies created with any other offering
     * count as having no grant.
     */
    private static final String OFFERING = "Intuit.sbg.quickbooks-win-us";

    @After
    public void tearDown() throws Exception {
        // Signs the account out after each test, so the next test starts clean.
        SignedInUser.forget();
    }

    /** Opens the screen as Home's "switch company" does and waits until the list stops growing. */
    private static RealmSelectionActivity open(int expected) throws Exception {
        // These extras match what the home page's switch-company action sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealmSelectionActivity.class)
                .putExtra("source", "homepage").putExtra("stopUpload", true);
        RealmSelectionActivity activity = Robolectric.buildActivity(RealmSelectionActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.listCFRecyclerView);
        // Waits until the adapter holds exactly the expected number of rows or the screen has
        // started another activity; passing -1 waits only for the redirect, since a count is never
        // negative.
        SignedInUser.await(() -> list.getAdapter().getItemCount() == expected
                || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    private static String name(RecyclerView list, int position) {
        // Rows are bound only once laid out; scrolling to the position and laying the list out
        // 100000 pixels tall makes the view holder exist before it is read.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.companyNameList)).getText().toString();
    }

    /** More than a page of companies is listed in order; those without a grant are left out. */
    @Test
    public void listsEveryPageInOrder() throws Exception {
        // Fifty-five granted companies span more than one page; reading rows 0, 49 and 54 shows
        // that later pages are appended in order after the first.
        for (int i = 1; i <= 55; i++) {
            SignedInUser.accounts().company("many@example.com", "m-" + i, "Company " + i, OFFERING);
        }
        // This company's offering is not granted, so it is left out and the count stays at 55.
        SignedInUser.accounts().company("many@example.com", "m-x", "No grant", "Intuit.other");
        SignedInUser.signIn("many@example.com");

        RealmSelectionActivity activity = open(55);

        RecyclerView list = activity.findViewById(R.id.listCFRecyclerView);
        assertEquals(55, list.getAdapter().getItemCount());
        assertEquals("Company 1", name(list, 0));
        assertEquals("Company 50", name(list, 49));
        assertEquals("Company 55", name(list, 54));
    }

    /** A first page of companies without a grant: the user stays for the granted company on the next page. */
    @Test
    public void aGrantedCompanyOnTheSecondPageIsListed() throws Exception {
        for (int i = 1; i <= 50; i++) {
            SignedInUser.accounts().company("later@example.com", "l-" + i, "Other " + i, "Intuit.other");
        }
        SignedInUser.accounts().company("later@example.com", "l-51", "Granted", OFFERING);
        SignedInUser.signIn("later@example.com");

        // The first page alone has no granted company; the screen must keep loading rather than
        // redirect, so no activity is started.
        RealmSelectionActivity activity = open(1);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Granted", name(activity.findViewById(R.id.listCFRecyclerView), 0));
    }

    /** The chosen company is stored; after a restart it is still the selected one. */
    @Test
    public void selectionPersistsAcrossRestart() throws Exception {
        SignedInUser.accounts().company("two@example.com", "t-1", "Alpha", OFFERING);
        SignedInUser.accounts().company("two@example.com", "t-2", "Beta", OFFERING);
        SignedInUser.signIn("two@example.com");
        RealmSelectionActivity activity = open(2);
        RecyclerView list = activity.findViewById(R.id.listCFRecyclerView);
        // Lays out row 1 so that its view holder exists to be clicked.
        name(list, 1);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.btn_continue).performClick();

        assertEquals(PRCMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Blanks the in-memory selection, then reruns Application.onCreate to act as a restart;
        // the values must come back from storage.
        DocServiceConstants.Companion.setSelectedRealmId("");
        DocServiceConstants.Companion.setSelectedCompanyName("");
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("t-2", DocServiceConstants.Companion.getSelectedRealmId());
        assertEquals("Beta", DocServiceConstants.Companion.getSelectedCompanyName());
        assertTrue(new AuthUtil().isOIICompanySelected());
    }

    /** A user with no company is sent to NoRealmSelectionActivity. */
    @Test
    public void noCompaniesLeadsToNoRealmSelection() throws Exception {
        SignedInUser.signIn("none@example.com");

        // -1 never matches a count, so open waits for the redirect.
        RealmSelectionActivity activity = open(-1);

        assertEquals(NoRealmSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Continue stays disabled until a company is tapped, so nothing is stored. */
    @Test
    public void continueIsDisabledUntilACompanyIsTapped() throws Exception {
        SignedInUser.accounts().company("one@example.com", "o-1", "Only", OFFERING);
        SignedInUser.signIn("one@example.com");
        // Blanks the stored selection, so the check below shows that nothing was written.
        DocServiceConstants.Companion.setSelectedRealmId("");

        RealmSelectionActivity activity = open(1);

        // With one company listed and no tap, continue stays disabled and the screen stays open.
        assertFalse(activity.findViewById(R.id.btn_continue).isEnabled());
        assertEquals("", DocServiceConstants.Companion.getSelectedRealmId());
        assertFalse(activity.isFinishing());
    }
}
