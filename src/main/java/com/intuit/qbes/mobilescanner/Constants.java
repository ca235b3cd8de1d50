/*
 * Shared constant values: sentinel ids and app version, display and empty strings, a metrics step,
 * three string keys and database version numbers. Every field is a static final primitive or
 * string, so Java copies the value into each class that uses it.
 */
package com.intuit.qbes.mobilescanner;

/**
 * App Constants Data Structure.
 */
public class Constants {

  public static final long UNASSIGNED_SITEID    = -1;
  
  /**
   * The assignee sentinel is 0, while the site sentinel is -1, so each check must compare against
   * its own constant.
   */
  public static final long UNASSIGNED_ASSIGNEEID  = 0;
  
  public static final int INVALID_APP_VERSION = -1;
  
  public static final long INVALID_ID = -1;
  
  public static final String ALL_SITES = "All Sites";
  
  public static final String EMPTY_VALUE = "";
  
  public static final int METRICS_INCREMENT_COUNT = 1;
  
  public static final String FTU_DOCUMENT = "FTU_DOCUMENT";
  public static final String FTU_BILL = "FTU_BILL";
  public static final String FTU_RECEIPT = "FTU_RECEIPT";
  
  /**
   * Database versions run consecutively from 1 to 5.
   */
  public static final int DATABASE_VERSION_FIRST  = 1;
  public static final int DATABASE_VERSION_SECOND = 2;
  public static final int DATABASE_VERSION_THIRD  = 3;
  public static final int DATABASE_VERSION_FOURTH = 4;
  public static final int DATABASE_VERSION_FIFTH  = 5;

}
