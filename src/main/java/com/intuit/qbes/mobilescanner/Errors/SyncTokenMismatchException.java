package com.intuit.qbes.mobilescanner.Errors;

/**
 * Exception is thrown when SyncToken in db and request are not same.
 */
public class SyncTokenMismatchException extends RuntimeException {

}
