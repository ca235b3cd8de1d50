/*
 * Kinds of service errors; ServiceErrorDialogs picks its callback from these.
 */
package com.intuit.qbes.mobilescanner.Dialogs;

public enum ServiceErrorDialogTypes {
    NO_INTERNET,
    UNAUTHORIZED,
    STALE_DATA,
    SERVER_ERROR ;
}
