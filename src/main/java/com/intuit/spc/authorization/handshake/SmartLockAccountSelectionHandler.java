package com.intuit.spc.authorization.handshake;

import com.google.android.gms.auth.api.credentials.Credential;

/**
 * A screen that offered the Smart Lock account picker: it is handed the account the user picked,
 * or told that the picker closed without one.
 */
public interface SmartLockAccountSelectionHandler {
    void autofillAccountInfo(Credential credential);

    void onAccountPickerDismiss(int resultCode);
}
