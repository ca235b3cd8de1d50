/*
 * Checked exception signalling an uninitialized cache; callers may pass a message and an optional
 * cause, or use the default message.
 */
package com.intuit.mobile.identity.client.exception;

public class CacheNotInitializedException extends java.lang.Exception {
    private static final long serialVersionUID = 5875415051745884751L;

    public CacheNotInitializedException(){
        super("BrokerNotInitializedException");
    }

    public CacheNotInitializedException(String message) {
        super(message);
    }

    public CacheNotInitializedException(String message, Throwable cause) {
        super(message, cause);
    }
}
