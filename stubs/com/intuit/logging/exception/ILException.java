// Stand-in for the maker's logging SDK exception (not served by any registry).
package com.intuit.logging.exception;

public class ILException extends Exception {
    public ILException(String message, Throwable cause) {
        super(message, cause);
    }
}
