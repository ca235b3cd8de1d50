/*
 * Declares an empty public class with no fields or methods.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.phoneverification.confirmationrequest;

public class CreateChannelConfirmationRequest {
}
