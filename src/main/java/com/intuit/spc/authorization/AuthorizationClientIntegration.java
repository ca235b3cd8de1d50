package com.intuit.spc.authorization;

/**
 * Implemented by the host Application: gives the SDK's screens the app's authorization client.
 */
public interface AuthorizationClientIntegration {
    AuthorizationClient getDefaultAuthorizationClient();
}
