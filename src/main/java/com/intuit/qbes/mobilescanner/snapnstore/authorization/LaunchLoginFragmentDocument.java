/*
 * Shows a pre-login information screen for the document feature and drives sign-in from it.
 * Tapping continue passes this fragment to AuthManager.login as the callback target, and results
 * come back through the LoginListener and SignUpListener methods; create-account leads to signUp,
 * and a login request from sign-up leads back to login. On login success, the memo and fileName
 * extras from the host activity's launch intent are passed on to realm selection and the host is
 * finished. The learn-more link opens a help article URL.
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

/**
 * One instance is the click handler and the login and sign-up callback, so every callback relies
 * on getActivity() and needs the fragment to still be attached.
 */
public class LaunchLoginFragmentDocument extends Fragment implements View.OnClickListener, LoginListener, SignUpListener {

    ImageView mImageView;
    TextView mMainHeading;
    TextView mVersionText;
    /**
     * Assigned only in onCreateView, so both stay null until the view has been created.
     */
    public Button mContinueToLogin;
    public TextView mLearnMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View promotionalRootView = inflater.inflate(R.layout.layout_document_signin_info, container, false);
        getActivity().setTitle(R.string.document_name_caps);

        mImageView = (ImageView) promotionalRootView.findViewById(R.id.imgDocumentInfo);
        mImageView.setImageResource(R.drawable.doc_signin_group);

        mMainHeading = (TextView) promotionalRootView.findViewById(R.id.preLoginHeading);
        mMainHeading.setText(getResources().getString(R.string.preLoginDocHeadingText));

        mVersionText = (TextView) promotionalRootView.findViewById(R.id.featureVersionDoc);
        mVersionText.setText(getString(R.string.version_phoenix));

        mContinueToLogin = (Button) promotionalRootView.findViewById(R.id.btn_continue_info);
        mLearnMore = (TextView) promotionalRootView.findViewById(R.id.learnMoreDocumentInfo);
        // This fragment is passed as the click listener for both controls, and onClick tells them
        // apart by view id.
        InstrumentationCallbacks.setOnClickListenerCalled(mContinueToLogin, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mLearnMore, this);

        return promotionalRootView;
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_continue_info: {
                // Records one count of the screen metric before login starts; onLoginRequested
                // makes the same login call without this metric.
                APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSOIIScreenShown), 1);
                AuthManager.getInstance().login(LaunchLoginFragmentDocument.this, getActivity().getApplicationContext(), true);
                break;
            }
            case R.id.learnMoreDocumentInfo: {
                launchHelpArticle();
                break;
            }
        }

    }


    @Override
    public void onLoginSuccess() {
        // The host is cast to PRCMainActivity, so this screen must be hosted by that activity or
        // the cast throws.
        AnalyticsUtil.Track(WorkflowUtil.INSTANCE.analyticsLoginSuccess());
        APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSOIILoginSuccess), 1);
        ((PRCMainActivity) getActivity()).setNavigationOnLoginSuccess();
        Intent i = new Intent(getActivity(), RealmSelectionActivity.class);
        i.putExtra("source","document");
        // If the launch intent lacks memo or fileName, getStringExtra returns null and that null
        // is put as the extra.
        i.putExtra("memo", getActivity().getIntent().getStringExtra("memo"));//saving the notes after Login
        i.putExtra("fileName", getActivity().getIntent().getStringExtra("fileName"));//saving attachment fileName after Login
        startActivity(i);
        // Finishing the host after starting realm selection keeps Back from returning to the login
        // screen.
        getActivity().finish();
    }

    @Override
    public void onLoginFailure(Object loginError) {
        // Only the metric call is guarded; on a normal failure nothing navigates and the user
        // stays on this screen, while an exception is logged and PRCMainActivity is started.
        try {
            // handle login failure case
            APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSOIILoginFailure), 1);
        } catch(Exception e){
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "LaunchLoginFragmentDocument:Exception occurred on handling Login failure"+e.getMessage(), null);
            startActivity(new Intent(getActivity(), PRCMainActivity.class));
        }
    }

    /**
     * The fragment is passed twice so that it receives both the login and the sign-up callbacks.
     */
    @Override
    public void onCreateAccountClick() {
        // start Account Signup
        AuthManager.getInstance().signUp(LaunchLoginFragmentDocument.this, LaunchLoginFragmentDocument.this, getActivity().getApplicationContext());
    }

    @Override
    public void onSignUpSuccess() {
        // Unlike login success, the host is not finished here, so Back can return to it.
        Intent signupIntent = new Intent(getActivity(), NoRealmSelectionActivity.class);
        startActivity(signupIntent);
    }

    @Override
    public void onSignUpFailure(Object signupError) {
        // Leaves through the host's Back handling; PRCMainActivity is started only if that throws.
        try {
            // Sign up was not completed, go back to the previous screen
            getActivity().onBackPressed();
        } catch(Exception e){
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "LaunchLoginFragmentDocument:Exception occurred on handling Sign-up failure"+e.getMessage().toString(), null);
            startActivity(new Intent(getActivity(), PRCMainActivity.class));
        }
    }

    @Override
    public void onLoginRequested() {
        AuthManager.getInstance().login(LaunchLoginFragmentDocument.this, getActivity().getApplicationContext(), true);
    }

    private void launchHelpArticle(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The URL comes from a string resource, and ACTION_VIEW hands it to whichever app can
        // display it.
        i.setData(Uri.parse(this.getString(R.string.kbArticleBillInfo)));
        startActivity(i);
    }
}
