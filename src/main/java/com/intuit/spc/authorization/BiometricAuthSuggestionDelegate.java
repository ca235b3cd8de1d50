package com.intuit.spc.authorization;

import androidx.annotation.NonNull;

/**
 * Lets the host app decide whether the SDK suggests biometric unlock after sign-in.
 */
public interface BiometricAuthSuggestionDelegate {
    boolean shouldSuggestBiometricAuth(@NonNull BiometricAuthSuggestionContext biometricAuthSuggestionContext);
}
