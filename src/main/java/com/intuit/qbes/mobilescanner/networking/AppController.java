package com.intuit.qbes.mobilescanner.networking;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.intuit.qbes.mobilescanner.AppShellManager;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.Prefs;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.AuthorizationClientIntegration;

/**
 * The app's Application: reachable from anywhere through getInstance(); on start it sets up the
 * app shell and its analytics. It holds the one Volley queue of the app's requests.
 */
public class AppController extends Application implements AuthorizationClientIntegration {

    private static AppController sInstance;

    private RequestQueue mRequestQueue;

    public static synchronized AppController getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Prefs reads and writes nothing until it has a context.
        Prefs.setContext(this);
        AppShellManager.INSTANCE.initializeAppShell(this);
        // The company chosen last time, and the user's pseudonym, as they were stored.
        SharedPreferences receiptCaptureData = getSharedPreferences("ReceiptCaptureData", MODE_PRIVATE);
        DocServiceConstants.Companion.setSelectedRealmId(receiptCaptureData.getString(getString(R.string.oiiRealmId), ""));
        DocServiceConstants.Companion.setSelectedCompanyName(receiptCaptureData.getString(getString(R.string.oiiCompanyName), ""));
        DocServiceConstants.Companion.setPseudonymUserId(receiptCaptureData.getString(getString(R.string.pseudonymUserId), ""));
    }

    /**
     * Created on first use; requests are cancelled through it by their tag.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * The sign-in SDK's screens sign in and out through the app's own client.
     */
    @Override
    public AuthorizationClient getDefaultAuthorizationClient() {
        return AuthManager.getInstance().getAuthorizationClient();
    }
}
