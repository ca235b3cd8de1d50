package com.intuit.iip.common

object ErrorUtil {
    // Index of the caller's frame in the current thread's stack trace
    var CALLER_STACK_TRACE_LEVEL = 5

    /**
     * Throws ArrayIndexOutOfBoundsException when the stack is shallower than the level.
     */
    val lineNumber: String
        get() = Thread.currentThread().stackTrace[CALLER_STACK_TRACE_LEVEL].lineNumber.toString()

    val fileName: String
        get() = Thread.currentThread().stackTrace[CALLER_STACK_TRACE_LEVEL].fileName
}
