/*
 * Checked exception that carries only a message, handed to Exception's constructor.
 */
package com.intuit.utilities.components.reliabletransmission;

public class RTException extends Exception {
    public RTException(String message) {
        super(message);
    }
}
