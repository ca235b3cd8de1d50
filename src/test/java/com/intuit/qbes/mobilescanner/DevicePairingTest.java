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

/** Pairing the device with the warehouse server, choosing its user and being unpaired (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class DevicePairingTest extends WarehouseTestBase {

    @Test
    public void pairingWithIssuedCodeListsTheUsersAndOneIsChosen() throws Exception {
        pair();
        assertEquals(REALM, db.getDetails().getRealmID());
        assertEquals(Integer.valueOf(5), server.devices().get(db.getDetails().getDeviceGUID()));

        UserListFragment users = new UserListFragment();
        Host host = show(users);
        RecyclerView list = users.getView().findViewById(R.id.user_listView);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, db.getAllWareHouseUsers(REALM).size());
        chooseUser(users, "Bob");
        assertEquals(8, host.chosenUser);
    }

    @Test
    public void wrongCodeShowsTheErrorAndStaysUnpaired() throws Exception {
        DevicePairingActivity pairing = Robolectric.buildActivity(DevicePairingActivity.class).setup().get();
        submitCode(pairing, "000000");
        String error = PrcErrorMessage.ERROR_DEVICE_PAIRING_RECORD_NOT_FOUND.getMyMessage();
        await(() -> status(pairing).equals(error));
        assertTrue(pairing.findViewById(R.id.pairing_submit).isEnabled());
        assertNull(db.getDetails());
        assertNull(shadowOf(pairing).getNextStartedActivity());
    }

    @Test
    public void deviceDroppedByServerWipesCompanyDataAndReturnsToPairing() throws Exception {
        pair();
        UserListFragment users = new UserListFragment();
        Host host = show(users);
        await(() -> db.getAllWareHouseUsers(REALM).size() == 2);
        server.unpair(db.getDetails().getDeviceGUID());

        shadowOf(host).clickMenuItem(R.id.refresh_task);
        String unpair = host.getString(R.string.unpairDevice);
        await(() -> unpair.equals(dialogText()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.NetowrkbtnOk) != null) {
                dialog.findViewById(R.id.NetowrkbtnOk).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(db.getDetails());
        assertTrue(db.getAllWareHouseUsers(REALM).isEmpty());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(DevicePairingActivity.class.getName(), next.getComponent().getClassName());
    }
}
