/*
 * Checked exception for a broker that is not yet initialized; the no-argument form uses the class
 * name as its message.
 */
package com.intuit.mobile.identity.client.exception;

public class BrokerNotInitializedException extends java.lang.Exception {
    private static final long serialVersionUID = 2480032353195425284L;

    public BrokerNotInitializedException(){
        super("BrokerNotInitializedException");
    }

    public BrokerNotInitializedException(String message) {
        super(message);
    }

    public BrokerNotInitializedException(String message, Throwable cause) {
        super(message, cause);
    }
}
