package com.intuit.mobile.identity;

/**
 * Receives an identifier (device tag or fingerprint) once the client has it.
 */
public interface DeviceIdentityClientCallback {
    void onSuccess(String value);
}
