package com.intuit.qbes.mobilescanner;

import static com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser;
import com.intuit.qbes.mobilescanner.task.TasklistActivity;
import com.intuit.qbes.mobilescanner.task.TasklistViewPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.WarehouseServer;

/**
 * The warehouse screens against the warehouse stand-in, as the signed-in user whose token the
 * app's requests carry: a company "Garden" with two users, and the pairing of this device, which
 * opens the main screen on Select User.
 */
public abstract class WarehouseTestBase {
    static final String REALM = "9130";

    protected WarehouseServer server;
    protected WarehouseServer.Company company;
    protected DatabaseHandler db;

    @Before
    public void signInAndStartServer() throws Exception {
        SignedInUser.signIn("ann@example.com");
        server = WarehouseServer.start();
        company = server.company(REALM, "Garden", false).user(7, "Ann").user(8, "Bob");
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServers() throws Exception {
        server.stop();
        SignedInUser.forget();
    }

    static void submitCode(DevicePairingActivity pairing, String code) {
        ((TextView) pairing.findViewById(R.id.pairing_code)).setText(code);
        pairing.findViewById(R.id.pairing_submit).performClick();
    }

    static String status(DevicePairingActivity pairing) {
        return ((TextView) pairing.findViewById(R.id.pairing_status)).getText().toString();
    }

    /**
     * Pairs through the pairing screen with a code the company issued, approved by its
     * administrator, and starts the main screen as pairing does: it shows Select User.
     */
    protected PRCMainActivity pair() throws Exception {
        DevicePairingActivity pairing = Robolectric.buildActivity(DevicePairingActivity.class).setup().get();
        submitCode(pairing, server.issueCode(REALM));
        String awaiting = pairing.getString(R.string.pairing_awaiting_approval);
        await(() -> status(pairing).equals(awaiting));
        server.approve(server.devices().keySet().iterator().next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DevicePairingActivity.POLL_INTERVAL_MS));
        await(() -> db.getDetails() != null);
        Intent next = shadowOf(pairing).getNextStartedActivity();
        assertEquals(PRCMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("pairing", false));
        PRCMainActivity main = Robolectric.buildActivity(PRCMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof UserListFragment);
        return main;
    }

    /** The screen the main screen shows in its content frame. */
    static Fragment screen(PRCMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** Taps the user's row on Select User; returns the screen the main screen shows then. */
    static Fragment chooseUser(PRCMainActivity main, String name) throws Exception {
        RecyclerView list = screen(main).getView().findViewById(R.id.user_listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.user_name);
            if (row.getText().toString().equals(name)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return screen(main);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Pairs, and chooses Ann on Select User: the main screen opens My Tasks. */
    protected TaskSelectionFragment pairAndOpenMyTasksAsAnn() throws Exception {
        return (TaskSelectionFragment) chooseUser(pair(), "Ann");
    }

    /** Builds the screen that {@code from} started next, as the app shows it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void clickRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String count(TaskSelectionFragment tasks, int id) {
        return ((TextView) tasks.getView().findViewById(id)).getText().toString();
    }

    /**
     * From My Tasks as Ann, refreshed until the card's assigned count is 1: the card's list, and
     * its assigned task opened on the screen it opens in.
     */
    protected <T extends Activity> T openAssignedTask(int card, int assignedCount, Class<T> detail) throws Exception {
        TaskSelectionFragment tasks = pairAndOpenMyTasksAsAnn();
        shadowOf(tasks.getActivity()).clickMenuItem(R.id.refresh_task);
        await(() -> count(tasks, assignedCount).equals("1"));
        tasks.getView().findViewById(card).performClick();
        TasklistActivity list = next(next(tasks.getActivity(), TaskActivity.class), TasklistActivity.class);
        TasklistViewPagerAdapter pages = (TasklistViewPagerAdapter) ((ViewPager) list.findViewById(R.id.pager)).getAdapter();
        clickRow(pages.getFragment(0).getView().findViewById(R.id.list_packlist_rv), 0);
        T opened = next(list, detail);
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** The message of the app's error dialog on screen, if one is. */
    static String dialogText() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.Networkalert_msg1);
            if (dialog.isShowing() && message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }
}
