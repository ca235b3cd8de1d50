/*
 * Holds three fixed identifier strings used for authorization, one offering id and two asset ids.
 */
package com.intuit.qbes.mobilescanner.snapnstore.util;

public class AuthorizationDemoConstants {

    public static final String OFFERING_ID = "YOUR_OFFERING_ID";
    public static final String ASSET_ID = "YOUR_ASSET_ID";
    public static final String ASSET_ID_IOS = "YOUR_ASSET_ID_IOS";
}
