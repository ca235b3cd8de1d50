/*
 * Screen shown when the signed-in account has no company, offering sign-in with a different
 * account or a help article, and recording an analytics event each time it is created. The
 * signInDifferentAcct view and a successful logout both request a new login through AuthManager
 * and then close this screen. Back navigation, from either the toolbar up button or the back key,
 * goes through onBackPressed, which opens PRCMainActivity and finishes this activity. The login
 * callbacks are empty, so a login started here does not report back to this screen.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.PRCMainActivity;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LoginListener;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LogoutListener;

public class NoRealmSelectionActivity extends AppCompatActivity implements View.OnClickListener, LoginListener, LogoutListener {

    private static final String TAG = "NoRealmSelectionActivity";
    TextView mNoRealmContinue;
    TextView mNoRealmSignOut;
    TextView noRealmLearnMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_no_realm);

        mNoRealmContinue = findViewById(R.id.signInDifferentAcct);
        InstrumentationCallbacks.setOnClickListenerCalled(mNoRealmContinue, this);
        noRealmLearnMore = findViewById(R.id.noRealmLearnMore);
        InstrumentationCallbacks.setOnClickListenerCalled(noRealmLearnMore, this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Title is a fixed string, not a resource, so it is not localised.
        setTitle("Select company");
        // support action bar handles the home as button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        AnalyticsUtil.Track("RECEIPTCAPTURE_NO_COMPANY_IN_OII_LOGIN");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signInDifferentAcct:
                // Ask for sign-in again and close this screen
                AuthManager.getInstance().login(this, getApplicationContext(), true);
                // Finishing right after the request removes this screen from the back stack, so
                // the login flow does not return here.
                finish();
                break;
            case R.id.noRealmLearnMore:
                AnalyticsUtil.Track("RECEIPTCAPTURE_CLICKED_HELP_IN_NO_COMPANIES_FOUND");
                launchHelpArticle();
                break;
        }
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFailure(Object errorDetails) {
    }

    @Override
    public void onLogoutSuccess() {
        // Ask for sign-in again and close this screen
        AuthManager.getInstance().login(this, getApplicationContext(), true);
        finish();
    }

    @Override
    public void onLogoutFailure(Object errorDetails) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // If home button is clicked then move back to last screen
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The super call already closes this screen; starting PRCMainActivity afterwards makes
        // back land on the main screen rather than on whatever was below.
        super.onBackPressed();
        Intent i = new Intent(this, PRCMainActivity.class);
        startActivity(i);
        finish();
    }

    private void launchHelpArticle() {
        // The article address comes from the kbArticleNoCompany string resource and opens in
        // whichever app handles ACTION_VIEW for it.
        Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.kbArticleNoCompany)));
        startActivity(helpIntent);
    }

    @Override
    public void onCreateAccountClick() {

    }
}
