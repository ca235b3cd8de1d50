package com.intuit.spc.authorization.handshake;

/**
 * The authorization state of the user of the SDK.
 */
public enum AuthorizationState {
    SIGNED_IN,
    SIGNED_OUT,
    APPLICATION_LOCKED
}
