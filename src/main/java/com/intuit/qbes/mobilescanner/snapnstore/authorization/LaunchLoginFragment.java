/*
 * Pre-login screen for the receipt flow. The continue button starts sign-in through AuthManager
 * with the sign-up option shown, and the learn-more link opens a help article. The fragment acts
 * as both login and sign-up listener, so AuthManager's broadcast results call back here. Login
 * success records metrics, updates the PRCMainActivity navigation and hands the launching intent's
 * memo and file name to realm selection; sign-up success opens the no-realm screen.
 */
package com.intuit.qbes.mobilescanner.snapnstore.authorization;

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
import com.intuit.qbes.mobilescanner.snapnstore.realm.NoRealmSelectionActivity;
import com.intuit.qbes.mobilescanner.snapnstore.realm.RealmSelectionActivity;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants;

public class LaunchLoginFragment extends Fragment implements View.OnClickListener, LoginListener, SignUpListener

{

    public Button mContinueToLogin;
    public TextView mLearnMore;
    ImageView mImageView;
    TextView mMainHeading;
    TextView mVersionText;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.layout_receipt_snap_info,container,false);
        // The title and heading both insert DocServiceConstants.attachmentDocType into format
        // strings.
        getActivity().setTitle(String.format(getResources().getString(R.string.combined_title), DocServiceConstants.attachmentDocType));

        mImageView = (ImageView)rootView.findViewById(R.id.imgReceiptInfo);
        mImageView.setImageResource(R.drawable.group_2);

        mMainHeading = (TextView)rootView.findViewById(R.id.preLoginHeading);
        mMainHeading.setText(String.format(getResources().getString(R.string.preLoginHeadingText), DocServiceConstants.attachmentDocType));

        mVersionText = (TextView)rootView.findViewById(R.id.featureVersion);
        mVersionText.setText(getString(R.string.version_receipt));

        mContinueToLogin = (Button)rootView.findViewById(R.id.btn_continue_info);
        mLearnMore = (TextView)rootView.findViewById(R.id.learnMoreReceiptInfo);

        // onClick dispatches on view id, so these two views are the ones it handles.
        InstrumentationCallbacks.setOnClickListenerCalled(mContinueToLogin,this);
        InstrumentationCallbacks.setOnClickListenerCalled(mLearnMore,this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue_info:
                APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSOIIScreenShown), 1L);
                // Passing true shows the sign-up option, and choosing it comes back as
                // onCreateAccountClick.
                AuthManager.getInstance().login(this,getActivity().getApplicationContext(),true);
                break;
            case R.id.learnMoreReceiptInfo:
                launchHelpArticle();
                break;
        }
    }

    @Override
    public void onLoginSuccess() {
        AnalyticsUtil.Track(WorkflowUtil.INSTANCE.analyticsLoginSuccess());
        APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSOIILoginSuccess), 1L);
        ((PRCMainActivity)getActivity()).setNavigationOnLoginSuccess();
        Intent realmSelection = new Intent(getActivity(), RealmSelectionActivity.class);
        realmSelection.putExtra("source","receipt");
        realmSelection.putExtra("memo",getActivity().getIntent().getStringExtra("memo"));
        realmSelection.putExtra("fileName",getActivity().getIntent().getStringExtra("fileName"));
        startActivity(realmSelection);
        getActivity().finish();

    }


    /**
     * Only the failure metric is recorded; the error is not inspected, whether it is an Exception
     * or a back or cancel code, and the fragment stays on screen. PRCMainActivity is started only
     * if recording the metric throws.
     */
    @Override
    public void onLoginFailure(final Object error) {
        try {
            APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSOIILoginFailure), 1L);
        }
        catch (Exception e){
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "LaunchLoginFragment:Exception occurred on handling Login failure" + e.getMessage().toString(), null);
            startActivity( new Intent ( getActivity(), PRCMainActivity.class));

        }


    }

    @Override
    public void onCreateAccountClick() {
        // Passing this twice makes the fragment both the sign-up and the login listener. A switch
        // back to sign-in from the sign-up screen then still reaches onLoginSuccess.
        AuthManager.getInstance().signUp(this, this, getActivity().getApplicationContext());
    }

    @Override
    public void onSignUpSuccess() {
        startActivity(new Intent(getActivity(), NoRealmSelectionActivity.class));

    }

    @Override
    public void onSignUpFailure(Object error) {
        try {
            getActivity().onBackPressed();
        }
        catch (Exception e){
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "LaunchLoginFragment:Exception occurred on handling Sign-up failure" + e.getMessage().toString(), null);
            startActivity( new Intent ( getActivity(), PRCMainActivity.class));
        }
    }

    @Override
    public void onLoginRequested() {
        AuthManager.getInstance().login(this, getActivity().getApplicationContext(), true);
    }
    /**
     * The article address comes from a string resource and is opened with ACTION_VIEW.
     */
    private void launchHelpArticle() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.kbArticleSnapInfo)));
        startActivity(intent);
    }
}
