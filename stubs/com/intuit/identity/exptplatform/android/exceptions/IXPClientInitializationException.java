/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.exceptions;

public class IXPClientInitializationException extends Exception {
    public IXPClientInitializationException(String message) {
        super(message);
    }
}
