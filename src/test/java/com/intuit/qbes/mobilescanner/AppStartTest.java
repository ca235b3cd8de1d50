/*
 * Launches the app under Robolectric from its launcher intent and follows each activity it starts
 * until none is started. Helpers set the package's install and update times, which decide whether
 * the splash screen asks for a country. Another helper flattens the navigation drawer into text
 * lines for comparison. The tests cover a fresh install, a Canadian install dated thirty days back
 * that is asked for its country, a Canadian install at a fixed earlier time that is not asked,
 * drawer navigation, and the home screen's attach-documents card. The default locale is put back
 * after each test, because two tests switch it to Canada.
 */
package com.intuit.qbes.mobilescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import com.intuit.qbes.mobilescanner.menu.CustomMenu;
import com.intuit.qbes.mobilescanner.snapnstore.SplashScreen;
import com.intuit.qbes.mobilescanner.snapnstore.realm.HomeFragment;
import com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The app's start from its launcher to PRCMainActivity, its drawer and header. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Captured once when the class loads, before any test changes the locale.
     */
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    /** Home builds RealmListServiceClient, which keeps the accounts host it first reads. */
    @Before
    public void accountsStandIn() throws Exception {
        SignedInUser.accounts();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(DEFAULT_LOCALE);
    }

    /** Starts intent's activity and each one it starts in turn; returns the last. */
    private static Activity follow(Intent intent) throws ClassNotFoundException {
        // Stays null if the first intent is null or has no component, so callers get null back.
        Activity activity = null;
        // Stops when an activity starts nothing, or starts an intent with no component, which
        // cannot be built here.
        while (intent != null && intent.getComponent() != null) {
            // Loads the class named in the intent's component and checks that it is an Activity;
            // an unknown name throws ClassNotFoundException to the test.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The activity is built with the intent so it sees the intent's extras, and setup()
            // takes it through resume.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Runs anything posted during start-up, so a start made from a posted task is recorded
            // before the check below.
            ShadowLooper.idleMainLooper();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    private static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent for this package names the first activity in the chain.
        return follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The drawer's visible entries, children after their group as "Group ▸ Child". */
    private static List<String> drawer(Activity main) {
        // Reads through the adapter rather than the views, so children of collapsed groups are
        // listed too.
        ExpandableListAdapter menu = ((ExpandableListView) main.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        List<String> items = new ArrayList<>();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            CustomMenu group = (CustomMenu) menu.getGroup(g);
            // A hidden group is skipped together with its children; children are listed without
            // checking any flag of their own.
            if (group.isHidden) {
                continue;
            }
            items.add(group.menuName);
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                // Child entries carry the group's name, for example "Snap ▸ Receipt", so the same
                // child name under two groups stays distinct.
                items.add(group.menuName + " ▸ " + ((CustomMenu) menu.getChild(g, c)).menuName);
            }
        }
        return items;
    }

    private static void installedAt(long firstInstall, long lastUpdate) {
        Context context = RuntimeEnvironment.getApplication();
        // Edits the PackageInfo that the shadow package manager keeps, so later reads by the app
        // see these times.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.firstInstallTime = firstInstall;
        info.lastUpdateTime = lastUpdate;
    }

    @Test
    public void aNewInstallReachesHomeWithTheDrawerAndTheSignInButton() throws Exception {
        long now = System.currentTimeMillis();
        // Install and update both at the current time make this a fresh install.
        installedAt(now, now);
        Activity main = launch();
        assertTrue(main instanceof PRCMainActivity);
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);
        assertEquals(List.of("Home", "Snap", "Snap ▸ Receipt", "Snap ▸ Bill", "Snap ▸ Document",
                "Warehouse", "Warehouse ▸ Get Started", "Warehouse ▸ My Tasks", "Warehouse ▸ Select User",
                "Settings", "Help"), drawer(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_header_signin_button).getVisibility());
    }

    @Test
    public void aCanadianOlderInstallChoosesItsCountryAndCanadaHidesSnap() throws Exception {
        Locale.setDefault(Locale.CANADA);
        long now = System.currentTimeMillis();
        // Installed 30 × 24 × 3600 × 1000 = 2,592,000,000 ms before now, and updated now.
        installedAt(now - 30L * 24 * 3600 * 1000, now);
        // The splash is built by hand instead of through follow(), because it starts the country
        // prompt for a result and has to receive that result back.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent prompt = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(CountrySelectionActivity.class.getName(), prompt.getComponent().getClassName());

        CountrySelectionActivity countries = Robolectric.buildActivity(CountrySelectionActivity.class, prompt).setup().get();
        // Picking the Canada card and then Continue sets the result that the selection screen
        // returns.
        countries.findViewById(R.id.caCard).performClick();
        countries.findViewById(R.id.btn_continue).performClick();
        // The selection screen's result intent is delivered to the splash as the answer to its
        // prompt request.
        shadowOf(splash).receiveResult(prompt, Activity.RESULT_OK, shadowOf(countries).getResultIntent());

        // After the result, the splash starts its next screen, and follow() carries the chain on
        // to the main activity.
        Activity main = follow(shadowOf(splash).getNextStartedActivity());
        assertTrue(main instanceof PRCMainActivity);
        assertFalse(drawer(main).contains("Snap"));
        assertTrue(drawer(main).contains("Warehouse ▸ Get Started"));
    }

    @Test
    public void aCanadianInstallFromBeforeTheCutoffIsNotAsked() throws Exception {
        Locale.setDefault(Locale.CANADA);
        // A fixed install time in epoch milliseconds that this test treats as before the cutoff,
        // paired with a current update time.
        installedAt(1500000000000L, System.currentTimeMillis());
        assertTrue(launch() instanceof PRCMainActivity);
    }

    @Test
    public void choosingADrawerItemShowsItsScreen() throws Exception {
        long now = System.currentTimeMillis();
        installedAt(now, now);
        FragmentActivity main = (FragmentActivity) launch();
        ExpandableListView list = main.findViewById(R.id.expandableListView);
        // Group 2 is Warehouse in the drawer order checked above. Expanding it gives its children
        // flat positions in the list.
        list.expandGroup(2);
        // Child 0 of that group is Get Started; its packed position is turned into the flat
        // position that performItemClick needs.
        int getStarted = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        // performItemClick with a flat position goes to the expandable list's child click
        // handling, so no real view is needed.
        list.performItemClick(null, getStarted, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof GetStartedFragment);

        // Group 0, Home, is clicked by its flat position to go back to the home screen.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);
    }

    /** Home's Attach Documents card marks the document screen seen and leaves the bill's NEW tag. */
    @Test
    public void attachDocumentsOnHomeLeavesTheBillTagNew() throws Exception {
        long now = System.currentTimeMillis();
        // Installed 30 days back as in the Canadian test, but with the locale as it was when the
        // class loaded.
        installedAt(now - 30L * 24 * 3600 * 1000, now);
        Activity main = launch();
        // The bill card's NEW tag is visible before the tap.
        assertEquals(View.VISIBLE, main.findViewById(R.id.uploadBillFtuTag).getVisibility());
        main.findViewById(R.id.attachDocument).performClick();
        ShadowLooper.idleMainLooper();
        // Both flags are read back from the app's stored state after the posted work has run.
        assertTrue(UtilitiesFTU.isShownDocumentFTU(main));
        assertFalse(UtilitiesFTU.isShownBillFTU(main));
    }
}
