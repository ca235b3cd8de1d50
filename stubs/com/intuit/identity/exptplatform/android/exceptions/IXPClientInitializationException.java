/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It has no
 * experiment service behind it, so its cache holds no experiments: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.exceptions;

public class IXPClientInitializationException extends Exception {
    public IXPClientInitializationException(String message) {
        super(message);
    }
}
