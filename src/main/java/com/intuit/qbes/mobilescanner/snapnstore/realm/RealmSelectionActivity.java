/*
 * Shows the companies the signed-in user can pick, fetched page by page from a realm list service,
 * and lets the user choose one before moving on. Fetched companies are appended to companyList,
 * which is the same list the adapter draws, so each page refreshes the on-screen rows. A row tap
 * stores the choice in currentCFPostion, mSelectedCompanyTextView and the two selected fields, and
 * enables Continue. Continue saves the choice to shared preferences and DocServiceConstants, then
 * routes by the "source" and "stopUpload" intent extras. Whenever the screen resumes while the
 * user is neither signed in nor locked, it hands off to PRCMainActivity.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.Dialogs.ProgressDialogEx;
import com.intuit.qbes.mobilescanner.Dialogs.TaskDetailDialogTypes;
import com.intuit.qbes.mobilescanner.Dialogs.TaskDetailDialogs;
import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler;
import com.intuit.qbes.mobilescanner.PRCMainActivity;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LogoutListener;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DownLoadReceiptListActivity;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.ImageCaptureActivity;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.RealmListServiceClient;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.AuthorizationState;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RealmSelectionActivity extends AppCompatActivity implements View.OnClickListener, TaskDetailDialogs.TaskDetailDialogCallbacks, LogoutListener {
    private static final String TAG = RealmSelectionActivity.class.getSimpleName();
    private String selectedCompanyName;
    private String selectedCompanyRealmId;

    Button mRealmContinue;
    TextView mDontSeeCompany;
     RecyclerView mListCFRecyclerView;

    /**
     * Guards the no-company dialog; onUserResponseFromTaskDetailDialog resets it to false on any
     * NOCOMPANYLINKED response.
     */
    protected boolean noCompanyLinkedDialog = false;
    /**
     * userSelectedYes and userSelectedNo are the int codes that dialog responses are compared
     * against.
     */
    protected int userSelectedYes = 1;
    protected int userSelectedNo = 0;

    /**
     * Handed to the adapter in onCreate, so items added in onNext appear after
     * notifyDataSetChanged; reassigning the field would break that link.
     */
    private List<CompanyList> companyList = new ArrayList<>();
    RealmAdaptor realmAdapter;
    private Dialog mProgressDialog = null;
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * -1 means no row is selected yet; the click handler relies on it before clearing a previous
     * selection.
     */
    private int currentCFPostion = -1;
    /**
     * Same value as the literal result code 101 passed to setResult in onClick.
     */
    public int kResultCodeUpload = 101;


    private TextView mSelectedCompanyTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_realm_list);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        setTitle("Select company");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mRealmContinue = findViewById(R.id.btn_continue);
        mDontSeeCompany = findViewById(R.id.noCompanyLinked);

        mListCFRecyclerView = findViewById(R.id.listCFRecyclerView);
        mListCFRecyclerView.setHasFixedSize(true);

        mListCFRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mListCFRecyclerView.getLayoutManager().setMeasurementCacheEnabled(false);

        // Continue stays disabled and half transparent until the first row tap.
        mRealmContinue.setEnabled(false);
        mRealmContinue.setAlpha(0.5f);

        // Results are delivered on the main thread after onCreate returns, so realmAdapter is
        // assigned before onNext uses it.
        fetchRealmList(1);

        realmAdapter = new RealmAdaptor(this, companyList);
        mListCFRecyclerView.setAdapter(realmAdapter);

        InstrumentationCallbacks.setOnClickListenerCalled(mRealmContinue, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mDontSeeCompany, this);

        // Tapping the already-selected row does nothing; tapping another row clears the old one.
        // Example: select row 2, then row 5, and row 2 gets the unselected icon and flag false,
        // while currentCFPostion becomes 5.
        realmAdapter.setOnItemClickListener((view, position) -> {
            mRealmContinue.setAlpha(1.0f);
            mRealmContinue.setEnabled(true);

            TextView _selectedView = (TextView) view.findViewById(R.id.companyNameList);

            if (!companyList.get(position).getIsSelected()) {
                // Both must be set before the old row can be cleared, which happens only after a
                // first selection.
                if (mSelectedCompanyTextView != null && currentCFPostion != -1) {
                    mSelectedCompanyTextView.setCompoundDrawablesWithIntrinsicBounds(0 /* Left */, 0 /* Top */, R.drawable.unselected /* Right */,
                            0 /* Bottom */);
                    companyList.get(currentCFPostion).setIsSelected(false);
                }
                mSelectedCompanyTextView = _selectedView;
                currentCFPostion = position;
                mSelectedCompanyTextView.setCompoundDrawablesWithIntrinsicBounds(0 /* Left */, 0 /* Top */, R.drawable.ic_selected_blue /* Right */,
                        0 /* Bottom */);
                companyList.get(currentCFPostion).setIsSelected(true);
                selectedCompanyRealmId = companyList.get(position).getRealmId();
                // Only the first entry of the company's name list is used as its display name.
                selectedCompanyName = companyList.get(position).getCompanyName().get(0);
            }

        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
                AnalyticsUtil.Track("RECEIPTCAPTURE_SELECT_COMPANY");
                // Keys come from string resources; commit writes synchronously before any screen
                // change below.
                SharedPreferences.Editor editor = getSharedPreferences("ReceiptCaptureData", Context.MODE_PRIVATE).edit();
                DocServiceConstants.Companion.setSelectedCompanyName(selectedCompanyName);
                DocServiceConstants.Companion.setSelectedRealmId(selectedCompanyRealmId);
                editor.putString(getString(R.string.oiiCompanyName), DocServiceConstants.Companion.getSelectedCompanyName());
                editor.putString(getString(R.string.oiiRealmId), DocServiceConstants.Companion.getSelectedRealmId());
                editor.commit();

                // Routing order matters: "history" wins, then the stopUpload flag, then receipt,
                // bill or document, else the main screen. Example: source "receipt" with
                // stopUpload true opens PRCMainActivity with showSnapPage rather than returning to
                // capture.
                String cameFrom = getIntent().getStringExtra("source");
                if(cameFrom.equals("history")) {
                    DocServiceConstants.Companion.setAutoUpload(false);
                    Intent intent = DownLoadReceiptListActivity.buildIntent(view.getContext(),true);
                    startActivity(intent);
                    finish();
                }
                else if (Boolean.valueOf(getIntent().getBooleanExtra("stopUpload", false))) {
                    DocServiceConstants.Companion.setAutoUpload(false);
                    Intent intent = new Intent(this, PRCMainActivity.class);
                    if (cameFrom.equals("receipt") || cameFrom.equals("bill") || cameFrom.equals("document")) {
                        intent.putExtra("showSnapPage", true);
                    }
                    startActivity(intent);
                    finish();
                } else if (cameFrom.equals("receipt") || cameFrom.equals("bill") || cameFrom.equals("document")) {
                    // Only this branch turns auto upload on; every other route turns it off.
                    DocServiceConstants.Companion.setAutoUpload(true);
                    Intent intent = new Intent(this, ImageCaptureActivity.class);
                    intent.putExtra("memo", getIntent().getStringExtra("memo"));
                    intent.putExtra("fileName", getIntent().getStringExtra("fileName"));
                    // Returns to the caller with the memo and fileName it was started with,
                    // instead of starting a new screen.
                    setResult(101, intent);
                    finish();
                } else {
                    DocServiceConstants.Companion.setAutoUpload(false);
                    Intent intent = new Intent(this, PRCMainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.noCompanyLinked:
                AnalyticsUtil.Track("RECEIPTCAPTURE_CLICKED_DIDNOT_FIND_MY_COMPANY");
                APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSDoNotSeeCompany), 1);
                // The context argument is not used; the method just opens
                // DontSeeMyCompanyActivity.
                noCompanyLinkedDialog(view.getContext());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AuthorizationClient auth = AuthManager.getInstance().getAuthorizationClient();
        // Only the locked and signed-in states keep this screen open; any other state sends the
        // user back to the main screen.
        if (auth.getAuthorizationState() != AuthorizationState.APPLICATION_LOCKED && auth.getAuthorizationState() != AuthorizationState.SIGNED_IN) {
            finish();
            startActivity(new Intent(this, PRCMainActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any page fetch still running so its callbacks do not reach a destroyed activity.
        mDisposables.dispose();
        super.onDestroy();
    }

    public void noCompanyLinkedDialog(Context context) {
        Intent intent = new Intent(this, DontSeeMyCompanyActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The super call has already begun closing this screen; the main screen is then started
        // explicitly.
        startActivity(new Intent(this, PRCMainActivity.class));
        finish();
    }

    @Override
    public void onUserResponseFromTaskDetailDialog(TaskDetailDialogTypes taskDetailDialogType, int booleanResponse) {
        switch (taskDetailDialogType) {
            case NOCOMPANYLINKED:
                noCompanyLinkedDialog = false;
                if (booleanResponse == userSelectedNo) {
                    return;
                }
                if (booleanResponse == userSelectedYes) {
                    AuthManager.getInstance().logoutAsync(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onAbout(MenuItem item) {

    }

    public void onSignout(MenuItem item) {
        AuthManager.getInstance().logoutAsync(this);
    }

    @Override
    public void onLogoutSuccess() {
        // After logout, the main screen replaces this one.
        startActivity(new Intent(this, PRCMainActivity.class));
        finish();
    }

    @Override
    public void onLogoutFailure(Object reason) {

    }

    private void showProgressDialog() {
        // mProgressDialog stays assigned after dismissal, so later page fetches do not show the
        // dialog again.
        if (mProgressDialog != null)
            return;
        mProgressDialog = ProgressDialogEx.show(this, "Fetch company names");
    }

    private void dismissDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * callSeqNumber is the page number, starting at 1; each full page subscribes again for the
     * next one, and each subscription is added to mDisposables.
     */
    private void fetchRealmList(final int callSeqNumber){

        RealmListServiceClient.Companion.getAllRealms(callSeqNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RealmList>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                        showProgressDialog();
                    }

                    @Override
                    public void onNext(RealmList realmList) {

                        if(realmList != null ){
                            // Filter out companies where the user does not have grants
                            for (CompanyList company : realmList.getRealm()) {
                                // Companies with a null grant are never shown.
                                if (company.getGrant() != null)
                                    companyList.add(company);
                            }

                            // A full page of 50 means more companies may follow
                            if(realmList.getRealm().size() == 50){
                                // Example: with 120 companies, pages 1 and 2 return 50 each and
                                // trigger pages 2 and 3; page 3 returns 20 and stops the chain.
                                fetchRealmList(callSeqNumber+1);
                            }

                            // The check uses the total so far, so an empty full page does not
                            // redirect; the no-company screen opens only when a short page ends
                            // the chain with nothing granted. Example: page 1 has 50 ungranted
                            // companies and page 2 has 3 ungranted ones, so only page 2 redirects.
                            if(companyList.isEmpty() && realmList.getRealm().size() != 50){
                                APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSNoCompanyAttached), 1);
                                startActivity(new Intent(getApplicationContext(), NoRealmSelectionActivity.class));
                            }
                            else
                                realmAdapter.notifyDataSetChanged();
                        }
                        else{
                            // A null page also leads to the no-company screen.
                            startActivity(new Intent(getApplicationContext(), NoRealmSelectionActivity.class));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        dismissDialog();
                        String errorMsg = getString(R.string.fetchCompaniesErrorMsg);
                        // Matches by class name; only a failed host lookup gets the connection
                        // message, and any other error keeps the generic one.
                        if("java.net.UnknownHostException".equals(e.getClass().getCanonicalName()))
                            errorMsg = getString(R.string.ConErrorMsg1);
                        ErrorDialog(errorMsg);
                    }
                    public void ErrorDialog(String errorMessage){

                        ErrorAndWarningHandler errorAndWarningHandler = new ErrorAndWarningHandler();
                        errorAndWarningHandler.errorDialogue(RealmSelectionActivity.this, errorMessage,null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clearing the top brings the main screen back once the user
                                // dismisses the error.
                                startActivity(new Intent(getApplicationContext(), PRCMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        });
                        }

                    @Override
                    public void onComplete() {
                        // Runs once per page, so the dialog is dismissed after the first page
                        // completes.
                        dismissDialog();
                    }
                });
    }
}
