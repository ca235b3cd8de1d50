package com.intuit.qbes.mobilescanner;

/**
 * Column names shared by the tables of TableDetails.
 */
public interface TableContract {
    String KEY_ID = "id";
}
