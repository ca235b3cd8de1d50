package com.intuit.spc.authorization.handshake.internal.transactions.mfa;

/**
 * Base of the multi-factor requests; holds the channels a confirmation code goes out on.
 */
public abstract class BaseMFATransaction {

    /** The channel of a confirmation code; its name is what the server is sent. */
    public enum ChallengeType {
        SMS,
        VOICE,
        EMAIL,
        TOTP,
        SMS_OOW,
        PASSWORD,
        SELECT_ACCOUNT
    }
}
