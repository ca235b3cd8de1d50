package com.intuit.qbes.mobilescanner;

import com.intuit.spc.authorization.dto.IdentityEnvironment;

/**
 * The build's generated constants (written by hand, as the Android build would generate them).
 */
public final class BuildConfig {
    /** The identity environment the app signs in against. */
    public static final IdentityEnvironment IDENTITY_ENV = IdentityEnvironment.PROD;

    private BuildConfig() {
    }
}
