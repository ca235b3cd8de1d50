/*
 * String constants shared by the FIDO transactions: a vendor tag and a version label.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido;

public class FidoConstants {
    public static String VENDOR = "nnl";
    public static String VERSION = "intuit_uaf_1.0";
}
