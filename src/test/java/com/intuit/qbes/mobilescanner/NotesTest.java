/*
 * Before each test, stores one cycle count with one open line under a paired company. The first
 * test drives the whole path: the count screen starts NotesActivity for a result, the notes screen
 * returns a Notes parcel, and the count screen saves it with the line. The other tests start
 * NotesActivity from their own intent to check the length limit, the leave dialog, and what a
 * cancel reports after the screen goes to the background and back.
 */
package com.intuit.qbes.mobilescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.Notes;
import com.intuit.qbes.mobilescanner.model.SyncType;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The notes of a counted line: opened from product info's notes item, edited on the notes screen,
 * handed back and stored with the line.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private static final String TASKS = "[{\"id\":3,\"name\":\"CC-3\",\"taskType\":3,\"assigneeId\":7,\"status\":\"Open\"," +
            "\"lineitems\":[{\"id\":31,\"taskId\":3,\"itemName\":\"Hose\",\"qtyToPick\":5,\"binLocation\":\"B-2\",\"status\":\"Open\"}]}]";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storeCycleCount() {
        new DatabaseHandler(context).addCompanyFileDetails(new CompanyFileDetails("9130", "Garden Supply", "device-1", 7));
        // The sync stores the task under the company id just paired, which is the id
        // openStoredCount reads it back with.
        Task.updateDevice("9130", Task.tasksFromJSON(TASKS), context, null, SyncType.CycleCountTasks);
    }

    /** Opens the stored count's line and taps its notes item; returns the notes screen it starts. */
    private Intent openLineNotes(DetailPicklistActivity activity) {
        RecyclerView lines = activity.findViewById(R.id.lineitems_recyclerview);
        // A RecyclerView creates no view holders until it is measured and laid out, so the first
        // row can only be found after these two calls.
        lines.measure(0, 0);
        lines.layout(0, 0, 480, 800);
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Lets the posted effects of the row click run before the notes menu item is clicked.
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clickMenuItem(R.id.action_notes);
        // Notes are started for a result, so this request intent is the one the returned result is
        // later delivered against.
        Intent notes = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NotesActivity.class.getName(), notes.getComponent().getClassName());
        return notes;
    }

    private DetailPicklistActivity openStoredCount() {
        // Reads the stored task back through the handler instead of building a Task by hand, so
        // the screen gets the same data the database holds.
        Task task = new DatabaseHandler(context).allTasksWithLineitemCount(TASKTYPE.CYCLECOUNT.getCode(), "9130", 7,
                new androidx.collection.LongSparseArray<String>()).get(0);
        Intent intent = new Intent(context, DetailPicklistActivity.class)
                .putExtra(TaskFragmentFactory.EXTRA_PICKLIST, task)
                .putExtra(TaskFragmentFactory.TASK_TYPE, TASKTYPE.CYCLECOUNT.getCode());
        return Robolectric.buildActivity(DetailPicklistActivity.class, intent).setup().get();
    }

    @Test
    public void aNoteSavedOnTheNotesScreenIsStoredWithTheCountedLine() {
        DetailPicklistActivity activity = openStoredCount();
        Intent request = openLineNotes(activity);

        // The notes screen is built from the recorded request itself, so it receives exactly the
        // extras the count screen sent.
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, request).setup().get();
        ((EditText) notes.findViewById(R.id.notes_edittext)).setText("Two on the top shelf");
        shadowOf(notes).clickMenuItem(R.id.action_savenote);
        assertTrue(notes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());
        Intent result = shadowOf(notes).getResultIntent();
        assertEquals("Two on the top shelf", ((Notes) result.getParcelableExtra(NotesActivity.NOTES)).getMessage());

        // Delivering the result against the same request lets the count screen apply the note to
        // the open line. The note reaches the database only when the line is saved below.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        ((EditText) activity.findViewById(R.id.qty_picked_value)).setText("5");
        activity.findViewById(R.id.save_item).performClick();
        assertEquals("Two on the top shelf", new DatabaseHandler(context).allLineItems(3, false).get(0).getNotes());
    }

    @Test
    public void aStoredNoteOverTheLimitCannotBeSaved() {
        // 1100 characters arrive preloaded in the request rather than typed, and are still over
        // the limit.
        char[] text = new char[1100];
        java.util.Arrays.fill(text, 'x');
        Intent request = new Intent(context, NotesActivity.class)
                .putExtra(NotesActivity.NOTES, Notes.construct(new String(text), null))
                .putExtra(NotesActivity.TASK_TYPE, TASKTYPE.CYCLECOUNT.getCode());
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, request).setup().get();
        // Idled so that any posted menu updates have run before the menu item's enabled state is
        // read.
        ShadowLooper.idleMainLooper();
        assertFalse(((Toolbar) notes.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_savenote).isEnabled());
    }

    @Test
    public void aNoteOverTheLimitCannotBeSavedAndLeavingOffersEditOrDiscard() {
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, openLineNotes(openStoredCount())).setup().get();
        char[] text = new char[1025];
        java.util.Arrays.fill(text, 'x');
        ((EditText) notes.findViewById(R.id.notes_edittext)).setText(new String(text));
        // 1025 characters show -1, so the counter reads as the limit minus the length, with a
        // limit of 1024.
        assertEquals("-1", ((TextView) notes.findViewById(R.id.textViewNoteCount)).getText().toString());
        ShadowLooper.idleMainLooper();
        assertFalse(((Toolbar) notes.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_savenote).isEnabled());

        notes.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(notes.getString(R.string.NOTE_Character_Beyound_Limit),
                ((TextView) dialog.findViewById(R.id.warningAlertMsg1)).getText().toString());
        // Yes on the warning keeps the user editing: the dialog closes and the screen stays open.
        dialog.findViewById(R.id.warningAlertMsg2Yes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(notes.isFinishing());

        notes.onBackPressed();
        // No discards the edit. The screen finishes, and the result carries the note as it came,
        // whose message is null because the line had none.
        ShadowDialog.getLatestDialog().findViewById(R.id.warningAlertNo).performClick();
        assertTrue(notes.isFinishing());
        assertEquals(null, ((Notes) shadowOf(notes).getResultIntent().getParcelableExtra(NotesActivity.NOTES)).getMessage());
    }

    @Test
    public void cancellingAfterTheAppWasInTheBackgroundReportsTheNoteAsItCame() {
        Intent request = new Intent(context, NotesActivity.class)
                .putExtra(NotesActivity.NOTES, Notes.construct("Two on the top shelf", null))
                .putExtra(NotesActivity.TASK_TYPE, TASKTYPE.CYCLECOUNT.getCode());
        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, request).setup();
        ((EditText) notes.get().findViewById(R.id.notes_edittext)).setText("None left");
        // A pause, stop, state save and restart, as when the app goes to the background and comes
        // back. The note that came in must survive this.
        notes.pause().stop().saveInstanceState(new Bundle()).start().resume();

        notes.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.warningAlertNo).performClick();
        // The cancel reports the note passed in, not the text typed before the trip to the
        // background.
        assertEquals("Two on the top shelf", ((Notes) shadowOf(notes.get()).getResultIntent().getParcelableExtra(NotesActivity.NOTES)).getMessage());
    }
}
