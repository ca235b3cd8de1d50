/*
 * Lists the status types of the email validation service. The code is the declaration position,
 * from VALID 0 to UNKNOWN 3, and parse maps null or unrecognised strings to UNKNOWN instead of
 * throwing.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.validateemail;

import java.util.Locale;

/***
 * Email status type return by Validate Email Service.
 *
 */
public enum EmailStatusType {
    VALID, WARNING, ERROR, UNKNOWN;

    private int code;

    public int getCode() {
        return code;
    }

    private EmailStatusType() {
        code = this.ordinal();
    }

    public static EmailStatusType parse(String string) {
        try {
            return EmailStatusType.valueOf(string.toUpperCase(Locale.US));
        } catch (IllegalArgumentException | NullPointerException e) {
            return UNKNOWN;
        }
    }
}
