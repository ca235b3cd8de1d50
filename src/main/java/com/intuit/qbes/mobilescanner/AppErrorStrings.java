/*
 * Holds a shared error message in a nested interface, whose field is implicitly static and final.
 */
package com.intuit.qbes.mobilescanner;

public class AppErrorStrings {
    interface ErrorString {
      String nullArgumentPassed = "Null Argument Passed";
    }
}
