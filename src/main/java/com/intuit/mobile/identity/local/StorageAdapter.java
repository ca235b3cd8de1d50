package com.intuit.mobile.identity.local;

/**
 * Where the identity cache keeps its serialized data; writing null or "" removes it.
 */
public interface StorageAdapter {
    String readFromLocalStorage();

    void writeToLocalStorage(String string);
}
