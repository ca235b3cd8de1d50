// Stand-in for the Nok Nok Labs SDK's result codes (see AppSDK2).
package com.noknok.android.client.appsdk;

import android.content.Context;

public enum ResultType {
    SUCCESS("Done"),
    NO_SUITABLE_AUTHENTICATOR("No authenticator available"),
    CANCELED("Canceled"),
    FALLBACK("The user chose the other way to unlock"),
    FAILURE("Something went wrong"),
    USER_NOT_ENROLLED("No fingerprint or screen lock is set up on this device"),
    NO_MATCH("Not recognized"),
    KEY_DISAPPEARED_PERMANENTLY("The device's fingerprints have changed");

    private final String message;

    ResultType(String message) {
        this.message = message;
    }

    /** The result's text for the user. */
    public String getMessage(Context context) {
        return message;
    }
}
