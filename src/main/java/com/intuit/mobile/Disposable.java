package com.intuit.mobile;

/**
 * Something that holds resources (such as a native detector's state) until it is disposed.
 */
public interface Disposable {
    void dispose();
}
