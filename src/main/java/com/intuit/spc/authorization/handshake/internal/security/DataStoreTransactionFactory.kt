/*
 * Turns a loaded data store's items into the object that a transaction's actions run on.
 */
package com.intuit.spc.authorization.handshake.internal.security

interface DataStoreTransactionFactory<T> {
    fun createTransaction(data: Map<String, Any?>): T
}
