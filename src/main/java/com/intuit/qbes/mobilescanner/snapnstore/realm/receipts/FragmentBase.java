/*
 * Shared base fragment that handles the pre-login screen's clicks and the login and sign-up
 * callbacks for its subclasses, which build the views and register it as click listener. The
 * capture button opens image capture. The history button opens the downloaded list when the
 * authorization client reports SIGNED_IN, and otherwise starts a login with this fragment as
 * listener. A successful login leads to realm selection and closes the host activity, while a
 * successful sign-up leads to the no-realm screen.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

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
import com.intuit.qbes.mobilescanner.snapnstore.util.CommonUtils;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.AuthorizationState;

public class FragmentBase extends Fragment implements View.OnClickListener, LoginListener, SignUpListener {

    @Override
    public void onClick(View view) {
        // Only the capture and history button ids are handled; any other view id falls through
        // with no action.
        switch (view.getId()) {
            case R.id.btn_snapCapturePreLogin:
                startActivity(ImageCaptureActivity.buildLaunchIntent(view.getContext(), true));

                AnalyticsUtil.Track(WorkflowUtil.INSTANCE.analyticsUploadTracking());
                break;

            case R.id.btn_snapHistory:
                // A null client counts as signed out, so the login flow runs instead of the list.
                AuthorizationClient authorizationClient = AuthManager.getInstance().getAuthorizationClient();
                if (authorizationClient != null && authorizationClient.getAuthorizationState() == AuthorizationState.SIGNED_IN) {
                    startActivity(DownLoadReceiptListActivity.buildIntent(view.getContext(), true));
                    // Here the history event is tracked only after a signed-in launch, not when a
                    // login is needed.
                    AnalyticsUtil.Track(WorkflowUtil.INSTANCE.analyticsHistoryClicked());
                } else {
                    AuthManager.getInstance().login(this, getActivity().getApplicationContext(), true);
                }
                break;
        }
    }

    @Override
    public void onLoginSuccess() {
        AnalyticsUtil.Track(WorkflowUtil.INSTANCE.analyticsLoginSuccess());
        // The metric records one success, and the host activity must be a PRCMainActivity for the
        // cast that follows, or it throws.
        APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSOIILoginSuccess), 1L);
        ((PRCMainActivity) getActivity()).setNavigationOnLoginSuccess();
        Intent launchIntent = new Intent(getActivity(), RealmSelectionActivity.class);
        // The "source" extra is always "history", whichever button started the login.
        launchIntent.putExtra("source", "history");
        startActivity(launchIntent);

        // Finishing the host takes the signed-out screen off the back stack, so Back from realm
        // selection does not return to it.
        getActivity().finish();
    }

    @Override
    public void onLoginFailure(Object e) {
        // PRCMainActivity is started only if recording the failure metric throws; otherwise a
        // failed login ends here.
        try {
            APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSOIILoginFailure), 1L);
        } catch (Exception ex) {
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "PreLoginSnapFragment"+
                    CommonUtils.INSTANCE.getAttachDocType()+":Exception occurred on handling Login failure" + ex.getMessage().toString(), null);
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

    @Override
    public void onSignUpFailure(Object e) {

    }

    @Override
    public void onLoginRequested() {
        AuthManager.getInstance().login(this, getActivity().getApplicationContext(), true);
    }

}
