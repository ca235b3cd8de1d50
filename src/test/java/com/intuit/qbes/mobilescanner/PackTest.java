/*
 * Runs pack and express pack tasks end to end on top of WarehouseTestBase, using its company
 * (which seeds tasks and returns what was stored), its server (whose posts are counted), and its
 * openAssignedTask, clickRow and next helpers. Each test opens a task seeded in tasksForAnn and
 * enters quantities through the line dialog or the express pack rows. It builds a package and
 * completes through confirmAndAwaitDone, then reads back what the company holds for that task id.
 * Dialog and fragment work is flushed with ShadowLooper.idleMainLooper, while completion, which
 * finishes asynchronously, is waited on with await.
 */
package com.intuit.qbes.mobilescanner;

import static com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.intuit.qbes.mobilescanner.task.pack.DetailPacklistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

/**
 * Pack and express pack from My Tasks on a phone without a hardware scanner: lines, product info,
 * packages and discrepancies, completed to the warehouse stand-in; a keyboard-wedge scan.
 */
@RunWith(RobolectricTestRunner.class)
public class PackTest extends WarehouseTestBase {

    /**
     * Runs before each test and seeds two tasks assigned to 7. Pack task 20 has barcoded lines of
     * 2 Rake and 1 Spade. Express pack task 30 has unbarcoded lines of 1 Hoe and 2 Fork.
     */
    @Before
    public void tasksForAnn() {
        company.task("{\"id\":20,\"taskType\":4,\"name\":\"PK-20\",\"vendorName\":\"Rosa\",\"assigneeId\":7,\"status\":\"NotPacked\",\"lineitems\":["
                + "{\"id\":201,\"itemName\":\"Rake\",\"docNum\":\"SO-7\",\"barcode\":\"1001\",\"qtyToPick\":2,\"lineitemPos\":1,\"status\":\"NotPacked\"},"
                + "{\"id\":202,\"itemName\":\"Spade\",\"docNum\":\"SO-7\",\"barcode\":\"1002\",\"qtyToPick\":1,\"lineitemPos\":2,\"status\":\"NotPacked\"}]}");
        company.task("{\"id\":30,\"taskType\":5,\"name\":\"EP-30\",\"vendorName\":\"Lee\",\"assigneeId\":7,\"status\":\"NotPicked\",\"lineitems\":["
                + "{\"id\":301,\"itemName\":\"Hoe\",\"docNum\":\"SO-9\",\"qtyToPick\":1,\"lineitemPos\":1,\"status\":\"NotPicked\"},"
                + "{\"id\":302,\"itemName\":\"Fork\",\"docNum\":\"SO-9\",\"qtyToPick\":2,\"lineitemPos\":2,\"status\":\"NotPicked\"}]}");
    }

    /**
     * Throws if the dialog has no view with this id, since the result is dereferenced.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Confirms the completion and waits for the screen that says it is done. */
    private static PicklistCompleteActivity confirmAndAwaitDone(Activity pack) throws Exception {
        // The latest dialog must be the completion question raised by done_packing.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmationYes).performClick();
        ShadowLooper.idleMainLooper();
        // When a discrepancy screen is shown, its continue button is pressed. Completions with and
        // without discrepancies then both reach the done screen.
        if (pack.findViewById(R.id.discrepancy_continue) != null) {
            pack.findViewById(R.id.discrepancy_continue).performClick();
        }
        // Polls until the pack screen has started an intent that names a component; intents
        // without one are taken off the queue so they do not stay in front of it.
        await(() -> {
            Intent started = shadowOf(pack).peekNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                // The main screen's request for the storage permission (self-update), no screen of the app.
                shadowOf(pack).getNextStartedActivity();
            }
            // peekNextStartedActivity leaves the intent queued, so next can still take it after
            // the wait.
            return started != null && started.getComponent() != null;
        });
        return next(pack, PicklistCompleteActivity.class);
    }

    @Test
    public void aPackedLineGoesIntoAPackageAndTheRestThroughDiscrepancyToTheServer() throws Exception {
        // Row 0 is Rake with 2 to pack; clicking it opens the product info dialog.
        DetailPacklistActivity pack = openAssignedTask(R.id.packTask, R.id.countOfAssignedPacklists, DetailPacklistActivity.class);
        clickRow(pack.findViewById(R.id.detail_packlist_recylcerview), 0);
        ShadowLooper.idleMainLooper();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Rake", text(info, R.id.item_Name));
        ((EditText) info.findViewById(R.id.qty_packed_value)).setText("2");
        // Adding 2 of 2 packs Rake fully and leaves Spade at 0 of 1.
        info.findViewById(R.id.packProductInfoAddButton).performClick();

        // The package form takes a weight of 3, and Done files the packed Rake quantity into one
        // package.
        pack.findViewById(R.id.add_to_package).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) pack.findViewById(R.id.editTextWeight)).setText("3");
        pack.findViewById(R.id.button_Done).performClick();
        ShadowLooper.idleMainLooper();
        pack.findViewById(R.id.done_packing).performClick();
        // Spade is still unpacked, so this completion passes through the discrepancy screen.
        PicklistCompleteActivity done = confirmAndAwaitDone(pack);

        assertEquals("The pack for Rosa is complete.", ((TextView) done.findViewById(R.id.complete_text)).getText().toString());
        JsonObject stored = company.stored(20);
        // One of two lines packed leaves the stored task PartiallyPacked, with qtyPicked 2 on Rake
        // and exactly one container.
        assertEquals("PartiallyPacked", stored.get("status").getAsString());
        assertEquals(2, stored.getAsJsonArray("lineitems").get(0).getAsJsonObject().get("qtyPicked").getAsDouble(), 0);
        assertEquals(1, stored.getAsJsonArray("containers").size());
    }

    /**
     * On a phone set to Turkish (a decimal comma, a dotted capital I), a package measured in inches
     * is sent in inches and with its fractional weight.
     */
    @Test
    public void aPackageMadeOnATurkishPhoneKeepsItsUnitAndItsFractionalWeight() throws Exception {
        // The default locale is restored in finally, so a failure here cannot leave later tests
        // formatting numbers in Turkish.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            DetailPacklistActivity pack = openAssignedTask(R.id.packTask, R.id.countOfAssignedPacklists, DetailPacklistActivity.class);
            clickRow(pack.findViewById(R.id.detail_packlist_recylcerview), 0);
            ShadowLooper.idleMainLooper();
            Dialog info = ShadowDialog.getLatestDialog();
            ((EditText) info.findViewById(R.id.qty_packed_value)).setText("2");
            info.findViewById(R.id.packProductInfoAddButton).performClick();
            pack.findViewById(R.id.add_to_package).performClick();
            ShadowLooper.idleMainLooper();
            ((EditText) pack.findViewById(R.id.editTextWeight)).setText("2.5");
            pack.findViewById(R.id.button_Done).performClick();
            ShadowLooper.idleMainLooper();
            pack.findViewById(R.id.done_packing).performClick();
            confirmAndAwaitDone(pack);
        } finally {
            Locale.setDefault(before);
        }
        // Read after the locale is restored. uomDimension is compared with the JSON string 1, so a
        // numeric 1 would fail the check.
        JsonObject container = company.stored(20).getAsJsonArray("containers").get(0).getAsJsonObject();
        assertEquals(new JsonPrimitive("1"), container.get("uomDimension"));
        assertEquals(2.5, container.get("weight").getAsDouble(), 0);
    }

    @Test
    public void aWedgeScanOnThePackScreenOpensTheMatchingLineWithOneCounted() throws Exception {
        DetailPacklistActivity pack = openAssignedTask(R.id.packTask, R.id.countOfAssignedPacklists, DetailPacklistActivity.class);
        // Keys 1, 0, 0, 2 and Enter type barcode 1002, the second line's, as key-up events only.
        for (int code : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER}) {
            // A scanner's keys come from an input device of their own (id 5).
            pack.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, 0, 5, 0));
        }
        ShadowLooper.idleMainLooper();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Spade", text(info, R.id.item_Name));
        // A scan counts one unit, so the dialog opens with 1 already entered.
        assertEquals("1", text(info, R.id.qty_packed_value));
    }

    @Test
    public void expressPackIsPickedThenHandedOnToPackingAndCompleted() throws Exception {
        // The helper picks 1 Hoe and 2 Fork, each line's full quantity, before the pack screen
        // opens.
        DetailPacklistActivity pack = pickExpressPackAndProceedToPack();
        // The picked lines are shown to pack, their picked quantities filled in; completed without scrolling.
        RecyclerView items = pack.findViewById(R.id.list_expresspack_items_rv);
        // A fixed 480 by 800 layout creates the rows as children, so getChildAt(0) is Hoe.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 800);
        assertEquals("1", ((TextView) items.getChildAt(0).findViewById(R.id.expressPackedQty)).getText().toString());
        pack.findViewById(R.id.done_packing).performClick();
        PicklistCompleteActivity done = confirmAndAwaitDone(pack);

        assertEquals("The express pack for Lee is complete.", ((TextView) done.findViewById(R.id.complete_text)).getText().toString());
        // Picking posted nothing; packing posted the task once, packed.
        assertEquals(1, server.posts().size());
        JsonObject stored = company.stored(30);
        assertEquals("Packed", stored.get("status").getAsString());
        // Hoe keeps its picked 1, and Fork was packed at its picked 2, with nothing changed on the
        // pack screen.
        assertEquals(1, stored.getAsJsonArray("lineitems").get(0).getAsJsonObject().get("qtyPicked").getAsDouble(), 0);
        assertEquals(2, stored.getAsJsonArray("lineitems").get(1).getAsJsonObject().get("expressPackedQty").getAsDouble(), 0);
    }

    /** Fork, one of two picked already packaged, may take one more; two keep packing shut when Hoe is then edited. */
    @Test
    public void anExpressPackLineOverWhatIsLeftOfItKeepsPackingShutWhileAnotherLineIsEdited() throws Exception {
        DetailPacklistActivity pack = pickExpressPackAndProceedToPack();
        // Packages 0 Hoe and 1 Fork with weight 3. Of Fork's 2 picked, 2 minus 1 leaves 1, so
        // entering 2 afterwards is over by one.
        expressPackRow(pack, 0, "0");
        expressPackRow(pack, 1, "1");
        pack.findViewById(R.id.add_to_package).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) pack.findViewById(R.id.editTextWeight)).setText("3");
        pack.findViewById(R.id.button_Done).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, expressPackRow(pack, 1, "2").findViewById(R.id.qty_Expresspacked_error).getVisibility());
        expressPackRow(pack, 0, "1");
        // Hoe is then set to 1, within its 1 picked, yet completion stays disabled because of the
        // Fork row.
        assertFalse(pack.findViewById(R.id.done_packing).isEnabled());
    }

    /** Picks one of the express pack's first line and two of its second, then proceeds to its pack screen. */
    private DetailPacklistActivity pickExpressPackAndProceedToPack() throws Exception {
        // The express pack tile opens the pick screen first, not the pack screen.
        DetailPicklistActivity pick = openAssignedTask(R.id.expressPackTask, R.id.countOfAssignedExpressPacklists, DetailPicklistActivity.class);
        // Enters line + 1, so 1 for row 0 and 2 for row 1. Each save is idled so the next row
        // click finds the line list again.
        for (int line = 0; line < 2; line++) {
            clickRow(pick.findViewById(R.id.lineitems_recyclerview), line);
            ShadowLooper.idleMainLooper();
            ((EditText) pick.findViewById(R.id.qty_picked_value)).setText(String.valueOf(line + 1));
            pick.findViewById(R.id.save_item).performClick();
            ShadowLooper.idleMainLooper();
        }
        // proceed_pack starts the pack screen, which next takes from the pick screen's started
        // intents.
        pick.findViewById(R.id.proceed_pack).performClick();
        return next(pick, DetailPacklistActivity.class);
    }

    /** Enters the quantity on the express pack screen's row; returns the row. */
    private static View expressPackRow(Activity pack, int position, String quantity) {
        // Lays the list out on every call so a holder for the position exists.
        // findViewHolderForAdapterPosition returns null for a row without a view, and the
        // following line would then throw.
        RecyclerView items = pack.findViewById(R.id.list_expresspack_items_rv);
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 800);
        View row = items.findViewHolderForAdapterPosition(position).itemView;
        ((EditText) row.findViewById(R.id.expressPackedQty)).setText(quantity);
        return row;
    }

    @Test
    public void aLineRowReusedForALineWithoutUnitOrDescriptionShowsNeither() throws Exception {
        // Seeds task 20 again before opening it, now with a unit and a description on Rake only;
        // Spade still has neither.
        company.task("{\"id\":20,\"taskType\":4,\"name\":\"PK-20\",\"vendorName\":\"Rosa\",\"assigneeId\":7,\"status\":\"NotPacked\",\"lineitems\":["
                + "{\"id\":201,\"itemName\":\"Rake\",\"itemDesc\":\"steel\",\"uom\":\"ea\",\"docNum\":\"SO-7\",\"barcode\":\"1001\",\"qtyToPick\":2,\"lineitemPos\":1,\"status\":\"NotPacked\"},"
                + "{\"id\":202,\"itemName\":\"Spade\",\"docNum\":\"SO-7\",\"barcode\":\"1002\",\"qtyToPick\":1,\"lineitemPos\":2,\"status\":\"NotPacked\"}]}");
        DetailPacklistActivity pack = openAssignedTask(R.id.packTask, R.id.countOfAssignedPacklists, DetailPacklistActivity.class);
        RecyclerView lines = pack.findViewById(R.id.detail_packlist_recylcerview);
        // Unspecified specs let the list size itself to its rows before layout.
        lines.measure(0, 0);
        lines.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder row = lines.findViewHolderForAdapterPosition(0);
        TextView unit = row.itemView.findViewById(R.id.pack_item_uom);
        TextView description = row.itemView.findViewById(R.id.pack_itemdesc);
        assertEquals("ea", unit.getText().toString());
        assertEquals("steel", description.getText().toString());

        // The row scrolled away and reused for Spade, which has neither.
        lines.getAdapter().bindViewHolder(row, 1);
        assertEquals("Spade", ((TextView) row.itemView.findViewById(R.id.pack_itemname)).getText().toString());
        // INVISIBLE and GONE both pass; only leftover visible text from Rake fails.
        assertNotEquals(View.VISIBLE, unit.getVisibility());
        assertNotEquals(View.VISIBLE, description.getVisibility());
    }
}
