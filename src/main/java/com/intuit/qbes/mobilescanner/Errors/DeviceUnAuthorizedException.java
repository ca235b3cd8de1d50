package com.intuit.qbes.mobilescanner.Errors;

/**
 * Error represents that device is unauthorized.
 */
public class DeviceUnAuthorizedException extends RuntimeException {

}
