/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It has no
 * experiment service behind it, so its cache holds no experiments: see IXPClient.
 */
package com.intuit.identity.exptplatform.assignment.exceptions;

public class IXPException extends Exception {
    public IXPException(String message) {
        super(message);
    }
}
