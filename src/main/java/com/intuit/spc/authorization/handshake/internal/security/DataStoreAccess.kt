package com.intuit.spc.authorization.handshake.internal.security

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.DataProtection
import com.intuit.spc.authorization.handshake.internal.DataStoreImpl
import java.util.concurrent.Executors

/**
 * Runs transactions on a data store one at a time, in the order they are made: each loads the
 * store, runs its actions on a transaction object and saves the store if the actions changed it.
 */
open class DataStoreAccess<T : DataStoreImpl>(
    context: Context,
    private val dataProtection: DataProtection,
    private val factory: DataStoreTransactionFactory<T>
) {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "SecureData") }
    @Volatile
    private var executorThread: Thread? = null

    fun <R> transactionBlocking(actions: T.() -> R): R {
        if (Thread.currentThread() == executorThread) return run(actions)
        try {
            return executor.submit<R> { run(actions) }.get()
        } catch (e: java.util.concurrent.ExecutionException) {
            throw e.cause ?: e
        }
    }

    fun transactionAsync(actions: T.() -> Unit) {
        executor.execute { run(actions) }
    }

    fun deleteAllData() = transactionBlocking { dataProtection.deleteData() }

    private fun <R> run(actions: T.() -> R): R {
        executorThread = Thread.currentThread()
        val dataStore = dataProtection.loadDatastore() ?: throw SecureDataException("Failed to load data store for transaction")
        val transaction = factory.createTransaction(dataStore.items)
        val result = transaction.actions()
        if (transaction.modified) dataProtection.saveDatastore(transaction)
        return result
    }
}
