/*
 * Drives device pairing as a small state machine that moves on server replies. submitCode posts
 * the one-time code. From then on, the status in each reply picks the next step: while the code is
 * generated or verified, askStatus is polled every POLL_INTERVAL_MS through a main-thread handler;
 * after approval, a COMPLETE status is posted; on COMPLETE, the company id and name are stored
 * with the device id and the main activity opens. Every request goes through send, which adds the
 * device id header and routes the reply to onResponse. The device id is a random UUID that
 * survives recreation through the saved state, so every request in one pairing carries the same
 * id.
 */
package com.intuit.qbes.mobilescanner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.DevicePairingStatus;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.networking.DevicePairSyncHandler;
import com.intuit.qbes.mobilescanner.networking.NetworkHeaders;
import com.intuit.qbes.mobilescanner.networking.VolleyRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Pairs the device with a company file: the one-time code the company's administrator issued is
 * submitted with the device's id, the approval is awaited, then the pairing is confirmed and the
 * company file stored. The main screen then opens on Select User.
 */
public class DevicePairingActivity extends AppCompatActivity implements DevicePairSyncHandler.Callback {

    /**
     * Three seconds between status requests while approval is pending.
     */
    static final long POLL_INTERVAL_MS = 3000;
    private static final String DEVICE_ID = "deviceId";

    /**
     * Posts the delayed polls on the main thread; onDestroy clears it, so no poll fires after the
     * activity is gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Made once per new activity and restored after recreation, so a poll after a rotation asks
     * about the same device that sent the code.
     */
    private String deviceId;
    private EditText code;
    private Button pair;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_pairing);
        deviceId = savedInstanceState != null ? savedInstanceState.getString(DEVICE_ID) : UUID.randomUUID().toString();
        code = findViewById(R.id.pairing_code);
        pair = findViewById(R.id.pairing_submit);
        status = findViewById(R.id.pairing_status);
        pair.setOnClickListener(v -> submitCode());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DEVICE_ID, deviceId);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void submitCode() {
        String otp = code.getText().toString().trim();
        // A code that is empty or only spaces is refused before any request is sent; the button
        // stays enabled.
        if (TextUtils.isEmpty(otp)) {
            status.setText(R.string.pairing_enter_code);
            return;
        }
        // The button stays disabled until an error, a rejection or an expiry enables it again, so
        // a second code cannot be sent while one is pending.
        pair.setEnabled(false);
        status.setText(R.string.pairing_in_progress);
        send(Request.Method.POST, NetworkHeaders.URLLIST.DEVICEPAIRINGSUBMITOTPURL, body(NetworkHeaders.OTP, otp));
    }

    private void askStatus() {
        // The query is built from the base URL, the prefix, the device id name, the equals sign
        // and the id. The id is a UUID made of hex digits and hyphens, so it is appended without
        // encoding.
        send(Request.Method.GET, NetworkHeaders.URLLIST.DEVICEPAIR_BASEURL + NetworkHeaders.QUERYPREFIX + NetworkHeaders.DEVICEID
                + NetworkHeaders.QUERYPREFIXEQUALS + deviceId, null);
    }

    /**
     * Every body carries the device id plus one named field: the code for submitCode, and the
     * status for the confirmation.
     */
    private String body(String name, Object value) {
        try {
            return new JSONObject().put(NetworkHeaders.DEVICEID, deviceId).put(name, value).toString();
        } catch (JSONException e) {
            // JSONObject.put throws only for a null name or a non-finite number, which these calls
            // do not supply, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private void send(int method, String url, String body) {
        Map<String, String> headers = new HashMap<>();
        // The device id is sent in this header as well as in the body.
        headers.put(NetworkHeaders.EXT_DEVICEID, deviceId);
        // Each request gets a new DevicePairSyncHandler bound to this activity, so every reply,
        // success or failure, comes back through onResponse.
        new VolleyRequestBuilder().method(method).url(url).body(body)
                .bodyContentType(getString(R.string.auth_config_content_type_json))
                .encodingToUse(getString(R.string.auth_config_encoding_to_use))
                .requestHeader(headers).requestTag("DevicePairing")
                .callback(new DevicePairSyncHandler(this))
                .build().startRequest();
    }

    @Override
    public void onResponse(PrcErrorMessage prcErrorMessage, Map<String, String> responseHeader, String response) {
        // A reply that arrives after finish is dropped, so no view is touched and no further poll
        // is scheduled.
        if (isFinishing()) {
            return;
        }
        if (prcErrorMessage != null) {
            showError(prcErrorMessage);
            return;
        }
        try {
            JSONObject pairing = new JSONObject(response);
            // getInt throws when the status is missing or not a number; the catch below shows that
            // as a server issue.
            DevicePairingStatus state = DevicePairingStatus.fromInt(pairing.getInt("status"));
            if (state == DevicePairingStatus.OTP_GENERATED || state == DevicePairingStatus.OTP_VERIFIED) {
                status.setText(R.string.pairing_awaiting_approval);
                // Each pending reply schedules exactly one more request, so polls run one after
                // another instead of piling up.
                handler.postDelayed(this::askStatus, POLL_INTERVAL_MS);
            } else if (state == DevicePairingStatus.APPROVED) {
                // Approval is confirmed by posting the COMPLETE status. A reply carrying COMPLETE
                // then stores the company file.
                send(Request.Method.POST, NetworkHeaders.URLLIST.DEVICEPAIR_BASEURL, body("status", DevicePairingStatus.COMPLETE.getValue()));
            } else if (state == DevicePairingStatus.COMPLETE) {
                paired(pairing.getString("companyId"), pairing.getString("companyName"));
            } else {
                // Any other status is shown as rejected when it is REJECTED and as expired
                // otherwise, and a new code may be entered.
                status.setText(state == DevicePairingStatus.REJECTED ? R.string.pairing_rejected : R.string.pairing_expired);
                pair.setEnabled(true);
            }
        } catch (JSONException e) {
            // A body that is not JSON or lacks a field counts as a server issue.
            showError(PrcErrorMessage.SERVER_ISSUE);
        }
    }

    private void showError(PrcErrorMessage error) {
        pair.setEnabled(true);
        if (error == PrcErrorMessage.NO_INTERNET) {
            status.setText(R.string.ConErrorMsg1);
        } else if (error == PrcErrorMessage.SERVER_ISSUE) {
            status.setText(R.string.serverIssue);
        } else {
            status.setText(error.getMyMessage());
        }
    }

    private void paired(String realmId, String companyName) {
        // The company file is stored with this device's id before the main screen opens.
        new DatabaseHandler(this).addCompanyFileDetails(new CompanyFileDetails(realmId, companyName, deviceId, 0));
        Intent intent = new Intent(this, PRCMainActivity.class);
        // The pairing extra tells the main screen it follows a pairing. CLEAR_TOP drops any
        // activities above an existing main screen, and finish removes this one, so back does not
        // come here again.
        intent.putExtra("pairing", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
