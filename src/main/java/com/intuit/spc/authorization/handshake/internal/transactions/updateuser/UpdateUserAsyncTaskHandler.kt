package com.intuit.spc.authorization.handshake.internal.transactions.updateuser

/**
 * An interface with a single method that is used to notify the AsyncTask caller of the UpdateUser call finishing.
 */
interface UpdateUserAsyncTaskHandler {

    /**
     * Called when the UpdateUserAsyncTask has finished the UpdateUser call.
     * @param exception The exception that was thrown during the UpdateUser call.
     */
    fun updateUserAsyncCompleted(exception: Exception?)
}
