/*
 * Each test seeds tasks as JSON through the inherited company object, opens the screens by
 * clicking through them, and uses await to wait for background work before asserting on the UI or
 * on what company reports as stored. The three cases are a sync refused as already updated, a
 * completion with one line counted and one not, and a refresh that finds only a pick task.
 */
package com.intuit.qbes.mobilescanner;

import static com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A cycle count from My Tasks: one line counted, the other left for review, sent to the stand-in; a
 * sync that the stand-in refuses as stale.
 */
@RunWith(RobolectricTestRunner.class)
public class CycleCountTest extends WarehouseTestBase {

    @Test
    public void aSyncOfACountChangedOnTheServerSaysSoAndGoesBackToTheList() throws Exception {
        String task = "{\"id\":41,\"taskType\":3,\"name\":\"CC-41\",\"assigneeId\":7,\"status\":\"Open\",\"lineitems\":["
                + "{\"id\":411,\"itemName\":\"Hose\",\"qtyToPick\":5,\"lineitemPos\":1,\"status\":\"Open\"}]}";
        company.task(task);
        DetailPicklistActivity count = openAssignedTask(R.id.cycleCountTask, R.id.countOfAssignedCycleCounts, DetailPicklistActivity.class);
        // Storing the task a second time, after the screen has opened it, is what the following
        // sync reports as already updated.
        company.task(task);
        count.findViewById(R.id.sync_task).performClick();
        String stale = count.getString(R.string.task_already_updated);
        // The sync answers off the main thread, so the test polls until the dialog text matches
        // rather than asserting at once.
        await(() -> stale.equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.NetowrkbtnOk).performClick();
        // Idling runs the work posted by the OK click, and only after that is the screen
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(count.isFinishing());
    }

    @Test
    public void aCountWithALineNotCountedIsSentWithThatLinePendingReview() throws Exception {
        company.task("{\"id\":40,\"taskType\":3,\"name\":\"CC-40\",\"assigneeId\":7,\"status\":\"Open\",\"lineitems\":["
                + "{\"id\":401,\"itemName\":\"Hose\",\"binLocation\":\"A-3\",\"qtyToPick\":5,\"lineitemPos\":1,\"status\":\"Open\"},"
                + "{\"id\":402,\"itemName\":\"Pot\",\"binLocation\":\"A-4\",\"qtyToPick\":3,\"lineitemPos\":2,\"status\":\"Open\"}]}");
        DetailPicklistActivity count = openAssignedTask(R.id.cycleCountTask, R.id.countOfAssignedCycleCounts, DetailPicklistActivity.class);
        // Only the first line is counted, with its full quantity of 5. The second line is never
        // touched.
        clickRow(count.findViewById(R.id.lineitems_recyclerview), 0);
        ShadowLooper.idleMainLooper();
        ((EditText) count.findViewById(R.id.qty_picked_value)).setText("5");
        count.findViewById(R.id.save_item).performClick();
        ShadowLooper.idleMainLooper();

        // Completing asks for confirmation. Because one line is uncounted, a discrepancy step
        // follows, and continuing from it sends the task.
        count.findViewById(R.id.complete_task).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmationYes).performClick();
        ShadowLooper.idleMainLooper();
        count.findViewById(R.id.discrepancy_continue).performClick();
        // Finishing marks the end of the send, so the stored copy is read only after it.
        await(count::isFinishing);

        JsonObject stored = company.stored(40);
        assertEquals("Counted", stored.get("status").getAsString());
        JsonArray lines = stored.getAsJsonArray("lineitems");
        assertEquals(5, lines.get(0).getAsJsonObject().get("qtyPicked").getAsDouble(), 0);
        assertEquals("Counted", lines.get(0).getAsJsonObject().get("status").getAsString());
        // The line left uncounted is marked CountedPendingReview rather than Counted, while the
        // task as a whole is still Counted.
        assertEquals("CountedPendingReview", lines.get(1).getAsJsonObject().get("status").getAsString());
    }

    /** A refresh when the server has no cycle counts: the sync ends and its dialog closes. */
    @Test
    public void aRefreshWithNoCycleCountsOnTheServerClosesTheSyncingDialog() throws Exception {
        // The server holds only a type 1 task, the type counted as a pick in DatabaseHandlerTest.
        // The refresh therefore finds no cycle counts but should still show one picklist.
        company.task("{\"id\":42,\"taskType\":1,\"name\":\"SO-42\",\"assigneeId\":7,\"status\":\"NotPicked\"}");
        TaskSelectionFragment tasks = pairAndOpenMyTasksAsAnn();
        shadowOf(tasks.getActivity()).clickMenuItem(R.id.refresh_task);
        // Taken right after the menu click, so it is the syncing dialog. Its message is checked
        // before the sync can close it.
        Dialog syncing = ShadowDialog.getLatestDialog();
        assertEquals(tasks.getString(R.string.sync_tasks), ((TextView) syncing.findViewById(R.id.progress_message)).getText().toString());
        // Waiting for the picklist counter first shows that the sync has run. Only then does
        // waiting for the dialog to close prove anything.
        await(() -> count(tasks, R.id.countOfPicklists).equals("1"));
        await(() -> !syncing.isShowing());
    }
}
