/*
 * Robolectric tests of My Tasks, which the app opens after pairing and choosing the user with id
 * 7. Before each test the warehouse server gets tasks of every type, assigned to user 7, to user 8
 * or to no one (id 0). Each test then checks the card counts after a refresh from the menu, a sync
 * run through the app's SyncService binder, a detach and re-attach, a task completed on the
 * server, or a server error.
 */
package com.intuit.qbes.mobilescanner;

import static com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.widget.ExpandableListView;

import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.networking.SyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;

/** My Tasks: the counts of the user's tasks, refresh and the background sync. */
@RunWith(RobolectricTestRunner.class)
public class TaskSelectionFragmentTest extends WarehouseTestBase {
    /**
     * This account and SyncUtils.CONTENT_AUTHORITY key both the sync requests the shadow content
     * resolver records and the syncs runSync starts.
     */
    private static final Account ACCOUNT = new Account(SyncUtils.ACCOUNT_NAME, SyncUtils.ACCOUNT_TYPE);
    // More cycle counts than one page (100) holds.
    private static final int CYCLE_COUNTS = 150;

    @Before
    public void tasksOfEveryType() {
        // Expected counts for user 7: pick 1 (task 2 belongs to user 8); receive 1 assigned and 2
        // unassigned; pack 0 and 1; express pack 1; cycle counts 149 assigned, since only the
        // first of the 150 (id 100) has no assignee.
        task(1, TASKTYPE.PICK, 7);
        task(2, TASKTYPE.PICK, 8);
        task(3, TASKTYPE.RECEIVE, 7);
        task(4, TASKTYPE.RECEIVE, 0);
        task(5, TASKTYPE.RECEIVE, 0);
        task(6, TASKTYPE.PACK, 0);
        task(7, TASKTYPE.EXPRESSPACK, 7);
        for (int i = 0; i < CYCLE_COUNTS; i++) {
            task(100 + i, TASKTYPE.CYCLECOUNT, i == 0 ? 0 : 7);
        }
    }

    private void task(long id, TASKTYPE type, long assigneeId) {
        company.task("{\"id\":" + id + ",\"taskType\":" + type.getCode() + ",\"name\":\"T" + id + "\",\"assigneeId\":" + assigneeId
                + ",\"status\":\"Open\",\"lineitems\":[{\"id\":" + (id * 10) + ",\"itemName\":\"Bolt\",\"qtyToPick\":2}]}");
    }

    /** Runs a sync of the account as the system does: through the app's sync service. */
    private static void runSync(Bundle extras) throws Exception {
        // A one-element array lets the anonymous stub set the flag, because a captured local must
        // be effectively final.
        boolean[] finished = {false};
        // The adapter reports the end of a sync through onFinished; heartbeats are ignored.
        ISyncContext context = new ISyncContext.Stub() {
            public void sendHeartbeat() {
            }

            public void onFinished(SyncResult result) {
                finished[0] = true;
            }
        };
        // The service keeps its adapter for the process; each test's app gets its own.
        Field kept = SyncService.class.getDeclaredField("syncAdapter");
        kept.setAccessible(true);
        kept.set(null, null);
        // The binder call is made with the system uid, as the system's sync manager would make it.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // onBind returns the sync adapter's binder, and asInterface gives a proxy for it that
        // startSync is called on.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(SyncService.class).onBind(new Intent()));
        adapter.startSync(context, SyncUtils.CONTENT_AUTHORITY, ACCOUNT, extras);
        // Blocks until onFinished runs. The looper idle that follows applies the UI updates the
        // sync posted, before the assertions read them.
        await(() -> finished[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myTasksShowsTheCountsOfTheUsersTasksAfterTheBackgroundSync() throws Exception {
        TaskSelectionFragment tasks = pairAndOpenMyTasksAsAnn();
        // Before any sync the card still reads 0, so the later 1 comes from the sync alone.
        assertEquals("0", count(tasks, R.id.countOfPicklists));
        // My Tasks asked for a sync of all task types.
        ShadowContentResolver.Status requested = ShadowContentResolver.getStatus(ACCOUNT, SyncUtils.CONTENT_AUTHORITY);
        // Missing task-type extras mean a sync of all types; the same extras are then passed to
        // the sync that runs.
        assertTrue(requested.syncRequests > 0 && !requested.syncExtras.containsKey(SyncUtils.EXTRA_TASK_TYPE));
        runSync(requested.syncExtras);

        assertEquals("1", count(tasks, R.id.countOfPicklists));
        assertEquals("1", count(tasks, R.id.countOfAssignedReceivelists));
        assertEquals("2", count(tasks, R.id.countOfUnAssignedReceivelists));
        assertEquals("0", count(tasks, R.id.countOfAssignedPacklists));
        assertEquals("1", count(tasks, R.id.countOfUnAssignedPacklists));
        assertEquals("1", count(tasks, R.id.countOfAssignedExpressPacklists));
        assertEquals(String.valueOf(CYCLE_COUNTS - 1), count(tasks, R.id.countOfAssignedCycleCounts));
        assertEquals("1", count(tasks, R.id.countOfUnAssignedCycleCounts));

        // The pack card opens TaskActivity with the pack type code as TASK_TYPE; -1 is read if it
        // is missing.
        tasks.getView().findViewById(R.id.packTask).performClick();
        Intent opened = shadowOf(tasks.getActivity()).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(TASKTYPE.PACK.getCode(), opened.getIntExtra(TaskActivity.TASK_TYPE, -1));
    }

    @Test
    public void taskAddedOnTheServerAppearsAfterRefreshAndAfterTheBackgroundSync() throws Exception {
        TaskSelectionFragment tasks = pairAndOpenMyTasksAsAnn();
        shadowOf(tasks.getActivity()).clickMenuItem(R.id.refresh_task);
        // 149 is more than one page of 100 holds, so reaching it shows the refresh fetched past
        // the first page.
        await(() -> count(tasks, R.id.countOfAssignedCycleCounts).equals(String.valueOf(CYCLE_COUNTS - 1)));
        assertEquals("1", count(tasks, R.id.countOfPicklists));

        // Tasks 8 and 9 go to user 7, raising the pick count to 2 after the refresh and to 3 after
        // the sync.
        task(8, TASKTYPE.PICK, 7);
        shadowOf(tasks.getActivity()).clickMenuItem(R.id.refresh_task);
        await(() -> count(tasks, R.id.countOfPicklists).equals("2"));

        task(9, TASKTYPE.PICK, 7);
        // The account's periodic sync.
        runSync(new Bundle());
        assertEquals("3", count(tasks, R.id.countOfPicklists));
    }

    @Test
    public void myTasksLeftAndShownAgainStillTakesTheBackgroundSync() throws Exception {
        TaskSelectionFragment tasks = pairAndOpenMyTasksAsAnn();
        // Left (paused and stopped, its view gone) and shown again, without being created anew.
        tasks.getParentFragmentManager().beginTransaction().detach(tasks).commitNow();
        tasks.getParentFragmentManager().beginTransaction().attach(tasks).commitNow();
        // The new view still reads 0, so the 1 after the sync shows that the re-attached view gets
        // the sync's result.
        assertEquals("0", count(tasks, R.id.countOfPicklists));
        runSync(new Bundle());
        assertEquals("1", count(tasks, R.id.countOfPicklists));
    }

    @Test
    public void aTaskCompletedOnTheServerLeavesMyTasksOpenedAgainAfterTheBackgroundSync() throws Exception {
        TaskSelectionFragment tasks = pairAndOpenMyTasksAsAnn();
        runSync(new Bundle());
        assertEquals("1", count(tasks, R.id.countOfPicklists));

        // Task 1 comes back marked Complete with no line items; after the sync no pick task is
        // left locally for realm 9130 and user 7.
        company.task("{\"id\":1,\"taskType\":1,\"name\":\"T1\",\"assigneeId\":7,\"status\":\"Complete\"}");
        runSync(new Bundle());
        assertEquals(0, db.getCountOfTasklist(TASKTYPE.PICK.getCode(), REALM, 7));
        PRCMainActivity main = (PRCMainActivity) tasks.getActivity();
        ExpandableListView drawer = main.findViewById(R.id.expandableListView);
        // Group 2 has to be expanded before its child has a flat list position to click.
        drawer.expandGroup(2);
        // Warehouse > My Tasks
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // My Tasks is opened afresh from the drawer and reads 0 from the local database.
        assertEquals("0", count((TaskSelectionFragment) screen(main), R.id.countOfPicklists));
    }

    @Test
    public void serverErrorShowsTheErrorDialog() throws Exception {
        TaskSelectionFragment tasks = pairAndOpenMyTasksAsAnn();
        // A task the server cannot list: it answers 500 with PRC-2000.
        company.task("{\"id\":99}");
        shadowOf(tasks.getActivity()).clickMenuItem(R.id.refresh_task);
        String serverIssue = tasks.getString(R.string.serverIssue);
        // Waits until the error dialog's message is the server-issue text; the pick count then
        // stays 0.
        await(() -> serverIssue.equals(dialogText()));
        assertEquals("0", count(tasks, R.id.countOfPicklists));
    }
}
