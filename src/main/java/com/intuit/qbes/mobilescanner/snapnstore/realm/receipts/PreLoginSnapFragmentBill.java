/*
 * Signed-out landing screen for the bill workflow, reusing the receipt layout and view ids.
 * Building the view sets the static document type to the bill value, then labels the title,
 * headings and buttons from format strings that take it, and shows the phoenix version text and
 * its own image. Clicks start image capture, open the downloaded list when signed in or start a
 * login otherwise, or open the bill help article. Login success moves to realm selection and
 * closes the host, and sign-up success opens the no-realm screen. The static type is shared, so
 * creating this view replaces any receipt value set earlier.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.PRCMainActivity;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil;
import com.intuit.qbes.mobilescanner.analytics.WorkflowUtil;
import com.intuit.qbes.mobilescanner.logging.APMLogLevel;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LoginListener;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.SignUpListener;
import com.intuit.qbes.mobilescanner.snapnstore.realm.NoRealmSelectionActivity;
import com.intuit.qbes.mobilescanner.snapnstore.realm.RealmSelectionActivity;
import com.intuit.qbes.mobilescanner.snapnstore.realm.WorkflowConstant;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.AuthorizationState;

public class PreLoginSnapFragmentBill extends Fragment implements View.OnClickListener, LoginListener, SignUpListener {

    public Button mSnapBill;

    public Button mViewHistory;

    public TextView mLearnMore;
    /**
     * View references filled in onCreateView; they are null before it runs.
     */
    TextView mVersionText;
    ImageView mImageView;
    TextView mSignedOutHeading;
    TextView mSignedOutSubHeading1;
    TextView mSignedOutSubHeading2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_receipt_capture_signed_out, container, false);
        // Assigned first because every String.format call below reads this static field to put the
        // bill type into the text.
        DocServiceConstants.attachmentDocType = WorkflowConstant.Bill_workflow.value;
        // For the title and each label, the one format argument is the bill workflow value just
        // stored.
        getActivity().setTitle(String.format(getResources().getString(R.string.combined_title), DocServiceConstants.attachmentDocType));
        mVersionText = contentView.findViewById(R.id.versionText);
        mVersionText.setText(R.string.version_phoenix);
        mImageView = contentView.findViewById(R.id.imgReceiptCapture);
        mImageView.setImageResource(R.drawable.photographer_female);

        // Text
        mSignedOutHeading = contentView.findViewById(R.id.signedOutHeading);
        mSignedOutHeading.setText(String.format(getResources().getString(R.string.signedOutHeadingText), DocServiceConstants.attachmentDocType));
        mSignedOutSubHeading1 = contentView.findViewById(R.id.signedOutSubHeading1);
        mSignedOutSubHeading1.setText(String.format(getResources().getString(R.string.signedOutSubHeadingText1), DocServiceConstants.attachmentDocType));
        mSignedOutSubHeading2 = contentView.findViewById(R.id.signedOutSubHeading2);
        mSignedOutSubHeading2.setText(String.format(getResources().getString(R.string.signedOutSubHeadingText2), DocServiceConstants.attachmentDocType));

        // The field is named for bills but binds the same capture button id that the receipt
        // screen uses.
        mSnapBill = contentView.findViewById(R.id.btn_snapCapturePreLogin);
        mSnapBill.setText(String.format(getResources().getString(R.string.snapReceiptButton), DocServiceConstants.attachmentDocType));
        mViewHistory = contentView.findViewById(R.id.btn_snapHistory);
        mViewHistory.setText(String.format(getResources().getString(R.string.snapHistoryButton), DocServiceConstants.attachmentDocType));
        mLearnMore = contentView.findViewById(R.id.learnMoreReceiptCapture);

        // This fragment becomes the listener for all three views through the AppDynamics
        // instrumentation call.
        InstrumentationCallbacks.setOnClickListenerCalled(mSnapBill, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mLearnMore, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mViewHistory, this);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_snapCapturePreLogin:
                // The upload event is tracked, then capture is launched.
                AnalyticsUtil.Track(WorkflowUtil.INSTANCE.analyticsUploadTracking());
                startActivity(ImageCaptureActivity.buildLaunchIntent(view.getContext(), true));

                break;

            case R.id.btn_snapHistory:
                AuthorizationClient authorizationClient = AuthManager.getInstance().getAuthorizationClient();
                // Both a null client and any state other than SIGNED_IN lead to the login branch.
                if (authorizationClient != null && authorizationClient.getAuthorizationState() == AuthorizationState.SIGNED_IN) {
                    startActivity(DownLoadReceiptListActivity.buildIntent(view.getContext(), true));
                } else {
                    // The history event is tracked only on the login branch here.
                    AnalyticsUtil.Track(WorkflowUtil.INSTANCE.analyticsHistoryClicked());
                    AuthManager.getInstance().login(this, getActivity().getApplicationContext(), true);
                }
                break;
            case R.id.learnMoreReceiptCapture:
                launchHelpArticle();
                break;
        }
    }
    /**
     * Opens the bill help URL from resources with ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if nothing can handle it.
     */
    private void launchHelpArticle() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.kbArticleBillSnap))));
    }
    @Override
    public void onLoginSuccess() {
        // Records the login in analytics and as a metric of one, then the host activity, which
        // must be a PRCMainActivity, updates its navigation.
        AnalyticsUtil.Track(WorkflowUtil.INSTANCE.analyticsLoginSuccess());
        APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSOIILoginSuccess), 1L);
        ((PRCMainActivity) getActivity()).setNavigationOnLoginSuccess();
        Intent launchIntent = new Intent(getActivity(), RealmSelectionActivity.class);
        // Realm selection gets "history" as its source regardless of how the login began.
        launchIntent.putExtra("source", "history");
        startActivity(launchIntent);

        // The host activity is finished so Back from realm selection does not come back here.
        getActivity().finish();
    }

    @Override
    public void onLoginFailure(Object e) {
        // Only if recording the failure metric throws does the code log the error and start
        // PRCMainActivity.
        try {
            APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSOIILoginFailure), 1L);
        } catch (Exception ex) {
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "PreLoginSnapFragmentBill:Exception occurred on handling Login failure" + ex.getMessage().toString(), null);
            startActivity(new Intent(getActivity(), PRCMainActivity.class));
        }
    }

    @Override
    public void onCreateAccountClick() {
        AuthManager.getInstance().signUp(this, this, getActivity().getApplicationContext());
    }

    @Override
    public void onSignUpSuccess() {
        startActivity(new Intent(getActivity(), NoRealmSelectionActivity.class));
    }

    /**
     * A failed sign-up is ignored, leaving this screen in place.
     */
    @Override
    public void onSignUpFailure(Object e) {

    }

    @Override
    public void onLoginRequested() {
        // Starts the same login as the history button, with this fragment receiving the result.
        AuthManager.getInstance().login(this, getActivity().getApplicationContext(), true);
    }
}
