package com.intuit.qbes.mobilescanner.networking;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    /** What the company selection stored is in force again when the app starts anew. */
    @Test
    public void startRestoresStoredCompanyAndPseudonym() {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ReceiptCaptureData", Context.MODE_PRIVATE).edit()
                .putString("oiiRealmId", "9130").putString("oiiCompanyName", "Craig's Design")
                .putString("pseudonymUserId", "p-42").commit();
        // A new process starts with the values empty.
        DocServiceConstants.Companion.setSelectedRealmId("");
        DocServiceConstants.Companion.setSelectedCompanyName("");
        DocServiceConstants.Companion.setPseudonymUserId("");

        app.onCreate();

        assertEquals("9130", DocServiceConstants.Companion.getSelectedRealmId());
        assertEquals("Craig's Design", DocServiceConstants.Companion.getSelectedCompanyName());
        assertEquals("p-42", DocServiceConstants.Companion.getPseudonymUserId());
    }
}
