/*
 * Home screen fragment that shows a company section and feature cards, and hands card taps to the
 * hosting activity through Callbacks. onCreateView fills the company section from the sign-in
 * state, hides first-use tags that are no longer needed, and hides whole sections on a CA install.
 * onAttach must find Callbacks on the host context; otherwise mCallback stays null and card taps
 * only record analytics and metrics. The login and sign-up listener methods route the user to the
 * realm selection or no-realm screens.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.UtilitiesFTU;
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.menu.DrawerMenu;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthUtil;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LoginListener;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.SignUpListener;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.RealmListServiceClient;

public class HomeFragment extends Fragment implements View.OnClickListener, LoginListener, SignUpListener {

    private static final String TAG = "HomeFragment";
    public CardView mAttachDocument;
    public CardView mUploadBills;
    public CardView mSnapNstore;
    public CardView mWarehouse;
    public TextView switchCompany;
    protected TextView msnsText;
    protected TextView mprcText;
    protected TextView ftuBill;
    protected TextView ftuDocument;
    /**
     * When true, the bill first-use tag is hidden whatever the stored state; it starts false.
     */
    private Boolean billFtuDisabled = false;

    /**
     * Set in onAttach; null when the host does not implement Callbacks, in which case onClick
     * skips navigation.
     */
    private Callbacks mCallback;
    private LinearLayout companySwitchingSection;
    RealmListServiceClient realmListServiceClient = new RealmListServiceClient();
    AuthUtil authUtil = new AuthUtil();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.launch_fragment, container, false);
        getActivity().setTitle(getString(R.string.app_name));
        companySwitchingSection = view.findViewById(R.id.companySwitchingSection);
        TextView companyNameView = (TextView) view.findViewById(R.id.selected_companyName);
        switchCompany = (TextView) view.findViewById(R.id.switchCompany);

        // Three states: with a company selected, its name and a switch label are shown; signed in
        // without a company, a placeholder and a select label are shown; otherwise the whole
        // section is hidden.
        if (authUtil.isOIICompanySelected()) {
            companyNameView.setText(DocServiceConstants.Companion.getSelectedCompanyName());
            switchCompany.setText(getString(R.string.switch_company));
        } else if (authUtil.isOIISignedIn()) {
            companyNameView.setText(R.string.no_company_selected);
            switchCompany.setText(getString(R.string.select_company));
        } else {
            companySwitchingSection.setVisibility(View.GONE);
        }

        InstrumentationCallbacks.setOnClickListenerCalled(switchCompany, v -> {
            // Track the homepage switch company event
            AnalyticsUtil.Track("SWITCH_COMPANY");
            // On click of switch company go to select the realm screen
            Intent i = new Intent(getActivity(), RealmSelectionActivity.class);
            // Unlike the login-success path, this launch also sets stopUpload and hideVersion to
            // true; RealmSelectionActivity reads these extras.
            i.putExtra("source", "homepage");
            i.putExtra("stopUpload", true);
            i.putExtra("hideVersion", true);
            startActivity(i);
        });

        mWarehouse = (CardView) view.findViewById(R.id.warehouseApp);
        mprcText = (TextView) view.findViewById(R.id.prcText);
        mSnapNstore = (CardView) view.findViewById(R.id.snapApp);
        mUploadBills = (CardView) view.findViewById(R.id.uploadBill);
        msnsText = (TextView) view.findViewById(R.id.snsText);
        mAttachDocument = (CardView) view.findViewById(R.id.attachDocument);

        ftuBill = view.findViewById(R.id.uploadBillFtuTag);
        Context context = getContext();
        // The bill tag is hidden when the flag is set, on a new install, or once the bill card has
        // been tapped; so it shows only to an upgraded user who has not yet opened bills.
        if (billFtuDisabled || Utilities.isNewInstall(context) || UtilitiesFTU.isShownBillFTU(context)) {
            ftuBill.setVisibility(View.GONE);
        }
        ftuDocument = view.findViewById(R.id.attachDocFtuTag);
        // Same rule as the bill tag but with no disable flag; tapping the document card sets the
        // seen state checked here.
        if (Utilities.isNewInstall(context) || UtilitiesFTU.isShownDocumentFTU(context)) {
            ftuDocument.setVisibility(View.GONE);
        }
        // All four cards share this fragment's onClick, which tells them apart by view id.
        InstrumentationCallbacks.setOnClickListenerCalled(mWarehouse, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mSnapNstore, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mUploadBills, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mAttachDocument, this);

        // Runs after the sign-in branch above, so on a CA install the company section is hidden
        // even when a company is selected; the snap and upload cards are hidden with their parent
        // layout but keep their listeners.
        if (Utilities.isInstalledInCA(getContext())) {
            companySwitchingSection.setVisibility(View.GONE);
            LinearLayout snapAndUploadMaster = (LinearLayout) view.findViewById(R.id.snapAndUploadMaster);
            snapAndUploadMaster.setVisibility(View.GONE);
        }
        return view;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onClick(View v) {
        // Each card records an analytics event and passes its DrawerMenu value to the host; the
        // bill and document cards also store their tag as seen, so the next onCreateView hides it.
        switch (v.getId()) {
            case R.id.snapApp:
                AnalyticsUtil.Track("HOME_CLICKED_RECEIPT_MANAGEMENT");
                APMLogger.getInstance().addCustomMetrics(getString(R.string.SNSSelected), 1L);
                if (mCallback != null) {
                    mCallback.onClickOfCard(DrawerMenu.RecieptSnap.value);
                }
                break;

            case R.id.uploadBill:
                AnalyticsUtil.Track("HOME_CLICKED_BILL_MANAGEMENT");
                APMLogger.getInstance().addCustomMetrics(getString(R.string.UBSelected), 1L);
                UtilitiesFTU.setBillFtuStatusAsSeen(getContext());
                if (mCallback != null) {
                    mCallback.onClickOfCard(DrawerMenu.UploadBill.value);
                }
                break;

            case R.id.warehouseApp:
                AnalyticsUtil.Track("HOME_CLICKED_WAREHOUSE");
                APMLogger.getInstance().addCustomMetrics(getString(R.string.PRCSelected), 1L);
                if (mCallback != null) {
                    mCallback.onClickOfCard(DrawerMenu.Warehouse.value);
                }
                break;

            case R.id.attachDocument:
                AnalyticsUtil.Track("HOME_CLICKED_ATTACHDOCUMENT_MANAGEMENT");
                // The document card marks the document tag seen (it cleared the bill's NEW tag).
                UtilitiesFTU.setDocumentFtuStatusAsSeen(getContext());
                if (mCallback != null) {
                    mCallback.onClickOfCard(DrawerMenu.Document.value);
                }
                break;
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a Callbacks only gets a printed stack trace, leaving mCallback
        // unchanged.
        try {
            mCallback = (Callbacks) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginSuccess() {
        // Go to company selection screen on login success
        Intent i = new Intent(getActivity(), RealmSelectionActivity.class);
        i.putExtra("source", "homepage");
        startActivity(i);
    }

    @Override
    public void onLoginFailure(Object errorDetails) {
    }

    @Override
    public void onCreateAccountClick() {
        // Starts sign-up with this fragment as listener, so the result arrives in onSignUpSuccess
        // or onSignUpFailure.
        AuthManager.getInstance().signUp(this, this, getActivity().getApplicationContext());
    }

    @Override
    public void onSignUpSuccess() {
        // After signing up go to the "No company found" screen
        Intent i = new Intent(getActivity(), NoRealmSelectionActivity.class);
        // A new account is sent straight to the no-company screen rather than to realm selection.
        startActivity(i);
    }

    @Override
    public void onSignUpFailure(Object errorDetails) {
    }

    @Override
    public void onLoginRequested() {
        AuthManager.getInstance().login(this, getActivity().getApplicationContext(), true);
    }

    /**
     * Implemented by the host activity to receive the DrawerMenu value of the tapped card.
     */
    public interface Callbacks {
        void onClickOfCard(int menuChoice);
    }

}
