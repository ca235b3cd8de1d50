/*
 * Shows the receipt screen, whose two buttons open image capture or the receipt history list; each
 * click first sends an analytics event. It is also the listener for a logout started from a menu
 * item, and returns to the main activity on success.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.PRCMainActivity;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LogoutListener;

public class SnapFragment extends Fragment implements View.OnClickListener, LogoutListener {

    @Nullable
    @BindView(R.id.receiptSnapTitle)
    protected TextView nSnapnSend;

    @Nullable
    @BindView(R.id.btn_snapHistory)
    Button mSnapHistory;

    @Nullable
    @BindView(R.id.btn_snapCapture)
    Button snapReceipt;


    public static SnapFragment newInstance() {
        return new SnapFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container.
        View rootView = inflater.inflate(R.layout.layout_receipt_capture, container, false);
        // The title comes from the currently selected company name, read each time the view is
        // created.
        getActivity().setTitle(DocServiceConstants.Companion.getSelectedCompanyName());
        snapReceipt = (Button) rootView.findViewById(R.id.btn_snapCapture);
        mSnapHistory = (Button) rootView.findViewById(R.id.btn_snapHistory);
        // Registers this fragment as the click listener of both buttons through the
        // instrumentation callbacks, so both clicks land in onClick.
        InstrumentationCallbacks.setOnClickListenerCalled(snapReceipt, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mSnapHistory, this);

        return rootView;

    }


    @Override
    public void onClick(View v) {
        // Dispatches on the view id; any other id does nothing. Both launch intents pass true as
        // their flag.
        switch (v.getId()) {
            case R.id.btn_snapCapture:
                AnalyticsUtil.Track("RECEIPTCAPTURE_UPLOAD_CLICKED_SNAP_RECEIPT");
                Intent intent = ImageCaptureActivity.buildLaunchIntent(v.getContext(), true);
                startActivity(intent);
                break;
            case R.id.btn_snapHistory:
                AnalyticsUtil.Track("RECEIPTCAPTURE_CLICKED_HISTORY");
                Intent intentHistory = DownLoadReceiptListActivity.buildIntent(v.getContext(), true);
                startActivity(intentHistory);
                break;
        }
    }


    /**
     * Starts the logout with this fragment as the listener that receives the result.
     */
    public void onSignout(MenuItem item) {
        AuthManager.getInstance().logoutAsync(this);
    }

    @Override
    public void onLogoutSuccess() {
        // After logout, goes back to PRCMainActivity; a fragment already left has nowhere to go
        // back from.
        if (getActivity() == null) {
            return;
        }
        startActivity(new Intent(getActivity(), PRCMainActivity.class));
    }

    @Override
    public void onLogoutFailure(Object exception) {

    }

    public void onAbout(MenuItem item) {

    }
}
