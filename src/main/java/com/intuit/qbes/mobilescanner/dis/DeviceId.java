package com.intuit.qbes.mobilescanner.dis;

import android.content.Context;

import com.intuit.mobile.identity.DeviceIdentityClient;
import com.intuit.mobile.identity.DeviceIdentityClientCallback;
import com.intuit.qbes.mobilescanner.R;

/**
 * Manages device registration.  The <code>DeviceIdentityClient</code> asynchronously
 * fetches device registration data from the identity service if there is no cached data.
 * On an as-needed basis we query the <code>DeviceIdentityClient</code> for its device
 * registration data.
 */
public class DeviceId {
    private static DeviceId mInstance = null;
    private final static String DIS_URL = "https://device-registry.example/deviceidentityservice/mobileidentity/";
    private DeviceIdentityClient mDisClient;
    private String mDeviceTag;
    private boolean mIsInitialized = false;

    /**
     * Synchronized so concurrent first calls create only one instance. The context passed on later
     * calls is ignored.
     */
    public static synchronized DeviceId getInstance(Context appContext) {
        if (mInstance == null) {
            mInstance = new DeviceId(appContext);
        }
        return mInstance;
    }

    public String getDeviceTag() { return mDeviceTag; }

    private DeviceId(Context applicationContext) {
        // This placeholder tag is what getDeviceTag returns until the asynchronous lookup
        // succeeds.
        mDeviceTag = applicationContext.getString(R.string.dis_not_ready);
        mDisClient = DeviceIdentityClient.sharedInstance(applicationContext, DIS_URL);
        // This call does not block, so the constructor returns before the tag arrives. On success
        // the field is overwritten.
        mDisClient.getDeviceTagNonBlocking(new DeviceIdentityClientCallback() {
            @Override
            public void onSuccess(String deviceTag) {
                mDeviceTag = deviceTag;
                mIsInitialized = true;
            }
        });
    }
}
