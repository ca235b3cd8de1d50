package com.intuit.qbes.mobilescanner;

/**
 * Column names shared by the tables of TableDetails.
 */
public class TableContract {

    public static final String KEY_ID = "id";
}
