/*
 * Runs the pairing flows against the inherited server and db helpers. Each test checks the outcome
 * on the screens and in the handler's stored details. The cases are a correct code followed by
 * choosing a user, a wrong code, and a device the server drops, which the app wipes at its next
 * refresh before returning to pairing.
 */
package com.intuit.qbes.mobilescanner;

import static com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pairing the device with the warehouse server, choosing its user on the main screen and being unpaired. */
@RunWith(RobolectricTestRunner.class)
public class DevicePairingTest extends WarehouseTestBase {

    @Test
    public void pairingWithIssuedCodeListsTheUsersAndTheChosenOneOpensMyTasks() throws Exception {
        PRCMainActivity main = pair();
        assertEquals(REALM, db.getDetails().getRealmID());
        // The server's device map is looked up by the GUID the handler stored, which shows that
        // both sides hold the same device id.
        assertEquals(Integer.valueOf(5), server.devices().get(db.getDetails().getDeviceGUID()));

        RecyclerView list = screen(main).getView().findViewById(R.id.user_listView);
        // The users arrive in the background after pairing, so the list is polled until both rows
        // are there.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, db.getAllWareHouseUsers(REALM).size());
        assertTrue(chooseUser(main, "Bob") instanceof TaskSelectionFragment);
        // Choosing that user stores its id, 8, as the selected user.
        assertEquals(8, db.getDetails().getSelectedUserId());
    }

    @Test
    public void wrongCodeShowsTheErrorAndStaysUnpaired() throws Exception {
        DevicePairingActivity pairing = Robolectric.buildActivity(DevicePairingActivity.class).setup().get();
        submitCode(pairing, "000000");
        String error = PrcErrorMessage.ERROR_DEVICE_PAIRING_RECORD_NOT_FOUND.getMyMessage();
        // The error shows up asynchronously. Once it is displayed, submit is enabled again, no
        // details are stored and no next screen has been started.
        await(() -> status(pairing).equals(error));
        assertTrue(pairing.findViewById(R.id.pairing_submit).isEnabled());
        assertNull(db.getDetails());
        assertNull(shadowOf(pairing).getNextStartedActivity());
    }

    @Test
    public void deviceDroppedByServerWipesCompanyDataAndReturnsToPairing() throws Exception {
        PRCMainActivity main = pair();
        await(() -> db.getAllWareHouseUsers(REALM).size() == 2);
        // The device is dropped only on the server side, and the app learns of it at the next
        // refresh.
        server.unpair(db.getDetails().getDeviceGUID());

        shadowOf(main).clickMenuItem(R.id.refresh_task);
        String unpair = main.getString(R.string.unpairDevice);
        await(() -> unpair.equals(dialogText()));
        // Every showing dialog that has an OK button is clicked, since more than one may be open
        // when the unpair message appears.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.NetowrkbtnOk) != null) {
                dialog.findViewById(R.id.NetowrkbtnOk).performClick();
            }
        }
        // Idling the main looper runs the work queued by the OK clicks, before the wipe and the
        // next screen are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(db.getDetails());
        assertTrue(db.getAllWareHouseUsers(REALM).isEmpty());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DevicePairingActivity.class.getName(), next.getComponent().getClassName());
    }
}
