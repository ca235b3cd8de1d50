/*
 * Exercises pick and receive screens against the local database. storeTasks writes a company file
 * and tasks through Task.updateDevice, each test opens TaskActivity or DetailPicklistActivity on a
 * stored task, and results are read back through a new DatabaseHandler. A quantity that breaks a
 * rule is refused with a dialog, and the tests check that the stored line is unchanged before
 * dismissing it. Dialogs are driven through ShadowDialog's latest dialog, and the main looper is
 * idled after clicks that post fragment or dialog work.
 */
package com.intuit.qbes.mobilescanner;

import static com.intuit.qbes.mobilescanner.WarehouseTestBase.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.model.Bin;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.Status;
import com.intuit.qbes.mobilescanner.model.SyncType;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class PickTest {

    /**
     * Three tasks for company 9130: SO-1 for assignee 7 with one line of 4 Bolt at bin A-1, SO-2
     * for assignee 8, and CC-3 of type 3 for assignee 7.
     */
    private static final String TASKS = "[" +
            "{\"id\":1,\"name\":\"SO-1\",\"taskType\":1,\"assigneeId\":7,\"status\":\"NotPicked\",\"syncToken\":3," +
            "\"lineitems\":[{\"id\":11,\"taskId\":1,\"itemName\":\"Bolt\",\"qtyToPick\":4,\"binLocation\":\"A-1\",\"notes\":\"\",\"status\":\"Open\"}]}," +
            "{\"id\":2,\"name\":\"SO-2\",\"taskType\":1,\"assigneeId\":8,\"status\":\"NotPicked\"}," +
            "{\"id\":3,\"name\":\"CC-3\",\"taskType\":3,\"assigneeId\":7,\"status\":\"Open\"}]";

    /**
     * Robolectric's application, shared by the activities built here and by every DatabaseHandler.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storeTasks() {
        new DatabaseHandler(context).addCompanyFileDetails(new CompanyFileDetails("9130", "Garden Supply", "device-1", 7));
        // Stores the parsed tasks under company 9130 before each test, so every test starts with
        // nothing picked.
        Task.updateDevice("9130", Task.tasksFromJSON(TASKS), context, null, SyncType.PickPackReceiveTasks);
    }

    @Test
    public void pickListShowsTheUsersStoredPicksAndOpensTheChosenOne() {
        TaskActivity host = Robolectric.buildActivity(TaskActivity.class).setup().get();
        RecyclerView list = host.findViewById(R.id.picklist_recyclerview);
        // Only SO-1 is listed: SO-2 has another assignee and CC-3 another task type.
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(list, 0);
        // The click starts the detail screen as a new activity, whose intent carries the chosen
        // task as a parcelable extra.
        Intent detail = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(DetailPicklistActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("SO-1", ((Task) detail.getParcelableExtra(TaskFragmentFactory.EXTRA_PICKLIST)).getName());
    }

    /**
     * Builds the intent the list would send: the first stored task of pick type for company 9130
     * and assignee 7, plus the pick type code.
     */
    private DetailPicklistActivity openStoredPick() {
        Task task = new DatabaseHandler(context).allTasksWithLineitemCount(TASKTYPE.PICK.getCode(), "9130", 7,
                new androidx.collection.LongSparseArray<String>()).get(0);
        Intent intent = new Intent(context, DetailPicklistActivity.class)
                .putExtra(TaskFragmentFactory.EXTRA_PICKLIST, task)
                .putExtra(TaskFragmentFactory.TASK_TYPE, TASKTYPE.PICK.getCode());
        return Robolectric.buildActivity(DetailPicklistActivity.class, intent).setup().get();
    }

    @Test
    public void moreThanToPickIsRefusedAndCompletingWithOpenLinesListsThem() {
        DetailPicklistActivity activity = openStoredPick();
        clickRow(activity.findViewById(R.id.lineitems_recyclerview), 0);
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.qty_picked_value)).setText("5");
        activity.findViewById(R.id.save_item).performClick();
        assertEquals(Status.Open, new DatabaseHandler(context).allLineItems(1, false).get(0).getmItemStatus());
        // Dismissed so the completion question becomes the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Pops the line's detail fragment to get back to the line list, where complete_task sits.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.complete_task).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmationYes).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView discrepancies = activity.findViewById(R.id.discrepancy_picklist_rv);
        // The one line still open is listed as a discrepancy.
        assertEquals(1, discrepancies.getAdapter().getItemCount());
    }

    @Test
    public void pickingTheWholeQuantityMarksTheLinePickedAndReturnsToTheLines() {
        DetailPicklistActivity activity = openStoredPick();
        // The title shows picked lines over total lines: 0 of 1 before, 1 of 1 after.
        assertEquals("SO-1 (0/1)", activity.getSupportActionBar().getTitle().toString());

        clickRow(activity.findViewById(R.id.lineitems_recyclerview), 0);
        ShadowLooper.idleMainLooper();
        assertEquals("A-1", ((TextView) activity.findViewById(R.id.item_location)).getText().toString());
        ((EditText) activity.findViewById(R.id.qty_picked_value)).setText("4");
        activity.findViewById(R.id.save_item).performClick();
        ShadowLooper.idleMainLooper();

        LineItem line = new DatabaseHandler(context).allLineItems(1, false).get(0);
        assertEquals(Status.Picked, line.getmItemStatus());
        assertEquals(4.0, line.getQtyPicked(), 0);
        assertTrue(activity.findViewById(R.id.lineitems_recyclerview) != null);
        assertEquals("SO-1 (1/1)", activity.getSupportActionBar().getTitle().toString());
    }

    /** Taps the button of the question on screen that is labelled so. */
    private static void tap(String label) {
        // Matches a button by its label and throws if neither button carries it. Idling after the
        // click makes any dialog it opens the latest when the caller reads it.
        for (int id : new int[]{R.id.confirmationYes, R.id.confirmationNo}) {
            Button button = ShadowDialog.getLatestDialog().findViewById(id);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    @Test
    public void backFromAnUnsavedPartPickAsksToSaveThenToSaveItAsPartlyPicked() {
        DetailPicklistActivity activity = openStoredPick();
        clickRow(activity.findViewById(R.id.lineitems_recyclerview), 0);
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.qty_picked_value)).setText("2");
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.ItemDetailSavePick),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmationMsg1)).getText().toString());
        // The first Save answers that question. Because 2 is short of 4, a second question asks to
        // save it as partly picked.
        tap("Save");
        assertEquals(activity.getString(R.string.partial_pick_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmationMsg1)).getText().toString());
        tap("Save");
        LineItem line = new DatabaseHandler(context).allLineItems(1, false).get(0);
        assertEquals(Status.PartiallyPicked, line.getmItemStatus());
        assertEquals(2.0, line.getQtyPicked(), 0);
    }

    @Test
    public void backAfterEditingTheLinesNotesAsksToSaveThemAndSavingStoresThem() {
        DetailPicklistActivity activity = openStoredPick();
        clickRow(activity.findViewById(R.id.lineitems_recyclerview), 0);
        ShadowLooper.idleMainLooper();
        // The notes menu starts NotesActivity for a result. The test builds that screen from the
        // requested intent and hands its result back with receiveResult.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_notes);
        Intent request = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, request).setup().get();
        ((EditText) notes.findViewById(R.id.notes_edittext)).setText("Fragile");
        Shadows.shadowOf(notes).clickMenuItem(R.id.action_savenote);
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(notes).getResultIntent());

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.ItemDetailSavePick),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirmationMsg1)).getText().toString());
        tap("Save");
        // The stored notes carry a colon before the entered text.
        assertEquals(":Fragile", new DatabaseHandler(context).allLineItems(1, false).get(0).getNotes());
    }

    @Test
    public void aReceivedLineIsRefusedWithoutABinAndSavedWithTheBinChosenFromItsSite() {
        DatabaseHandler db = new DatabaseHandler(context);
        // Bin R-1, with external id 51 and parent 5, matches the receive task's siteId 5.
        db.addBinsInBatch("9130", Bin.binsFromJson("[{\"extId\":51,\"name\":\"R-1\",\"parentId\":5,\"companyId\":\"9130\"}]"), "1");
        // A receive task with showBin set and one line of 3 Seed with no bin.
        Task.updateDevice("9130", Task.tasksFromJSON("[{\"id\":4,\"name\":\"PO-4\",\"taskType\":2,\"assigneeId\":7,\"siteId\":5,\"showBin\":\"true\","
                + "\"status\":\"NotReceived\",\"lineitems\":[{\"id\":41,\"taskId\":4,\"itemName\":\"Seed\",\"qtyToPick\":3,\"status\":\"Open\"}]}]"),
                context, null, SyncType.PickPackReceiveTasks);
        Task task = db.allTasksWithLineitemCount(TASKTYPE.RECEIVE.getCode(), "9130", 7, new androidx.collection.LongSparseArray<String>()).get(0);
        DetailPicklistActivity activity = Robolectric.buildActivity(DetailPicklistActivity.class, new Intent(context, DetailPicklistActivity.class)
                .putExtra(TaskFragmentFactory.EXTRA_PICKLIST, task).putExtra(TaskFragmentFactory.TASK_TYPE, TASKTYPE.RECEIVE.getCode())).setup().get();
        clickRow(activity.findViewById(R.id.lineitems_recyclerview), 0);
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.qty_picked_value)).setText("3");
        activity.findViewById(R.id.save_item).performClick();
        // Saving without a bin is refused, and qtyPicked stays 0.
        assertEquals(0, db.allLineItems(4, false).get(0).getQtyPicked(), 0);
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping the location opens the bin list, which is laid out below so its first holder
        // exists.
        activity.findViewById(R.id.item_location).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView bins = activity.findViewById(R.id.list_bins_rv);
        bins.measure(0, 0);
        bins.layout(0, 0, 480, 800);
        bins.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.binName).performClick();
        // Confirms the tapped bin, which then shows as the line's location.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_choose);
        assertEquals("R-1", ((TextView) activity.findViewById(R.id.item_location)).getText().toString());
        ((EditText) activity.findViewById(R.id.qty_picked_value)).setText("3");
        activity.findViewById(R.id.save_item).performClick();
        LineItem line = db.allLineItems(4, false).get(0);
        // The saved line holds the bin's name, its external id 51, and the 3 received.
        assertEquals("R-1", line.getBinLocation());
        assertEquals(51, line.getBinExtId());
        assertEquals(3, line.getQtyPicked(), 0);
    }
}
