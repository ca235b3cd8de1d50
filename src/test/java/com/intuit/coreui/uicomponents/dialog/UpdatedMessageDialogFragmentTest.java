/*
 * Robolectric test of the default leave-screen confirmation dialog: a Host activity implementing
 * the dialog's listener records each callback, show opens the dialog with request code 7 and
 * fetches it from the fragment manager, and the test clicks Yes, then No, checking what the host
 * recorded. The main looper is idled after showing and after each click, because the fragment
 * transaction and the callback run on it.
 */
package com.intuit.coreui.uicomponents.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.intuit.coreui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The leave-screen confirmation: each button reports its action and the request code to the host. */
@RunWith(RobolectricTestRunner.class)
public class UpdatedMessageDialogFragmentTest {

    public static class Host extends AppCompatActivity implements UpdatedMessageDialogFragment.MessageDialogListener {
        final List<String> actions = new ArrayList<>();

        @Override
        public void onMessageDialogAction(UpdatedMessageDialogFragment dialogFragment, Integer requestCode,
                                          UpdatedMessageDialogFragment.MessageDialogAction messageDialogAction) {
            // Each callback becomes request code and action joined by a space, for example "7
            // ACTION_PRIMARY".
            actions.add(requestCode + " " + messageDialogAction);
        }
    }

    private UpdatedMessageDialogFragment show(Host host) {
        UpdatedMessageDialogFragment.showDefaultConfirmLeaveScreen(host, host.getSupportFragmentManager(), 7, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the dialog is the only fragment on the host, so index 0 is it.
        return (UpdatedMessageDialogFragment) host.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void yesReportsPrimaryAndNoReportsSecondary() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        UpdatedMessageDialogFragment dialog = show(host);
        Button yes = dialog.getDialog().findViewById(R.id.btnPrimaryActionHorizontal);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7 ACTION_PRIMARY", host.actions.get(host.actions.size() - 1));
        // After Yes, no fragment is found under the dialog's tag, so the click also dismissed it.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(dialog.getTag()));

        // Clearing the list and showing a fresh dialog keeps the No check independent of the Yes
        // result.
        host.actions.clear();
        dialog = show(host);
        Button no = dialog.getDialog().findViewById(R.id.btnSecondaryActionHorizontal);
        assertEquals("No", no.getText().toString());
        no.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7 ACTION_SECONDARY", host.actions.get(host.actions.size() - 1));
    }
}
