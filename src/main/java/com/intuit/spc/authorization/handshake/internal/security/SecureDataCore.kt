/*
 * Provides a base whose subclasses expose stored values as delegated properties, backed by a data
 * store that dataProtection loads and saves. Reads go through a per-key cache, and writes and
 * deletes update both the cache and the store. Every store access runs inside transaction, which
 * loads the store, runs the caller's actions on this object and saves only if something changed.
 * An access made outside a transaction opens a one-off transaction of its own. Shared state is
 * guarded by one lock, which the same thread can re-enter.
 */
package com.intuit.spc.authorization.handshake.internal.security

import com.intuit.spc.authorization.handshake.internal.DataProtection
import com.intuit.spc.authorization.handshake.internal.DataStoreImpl
import com.intuit.spc.authorization.handshake.internal.Logger
import kotlin.reflect.KProperty

/**
 * SecureDataCore implements functionality that applies to all Secure Data-based classes.
 */
internal abstract class SecureDataCore<T : SecureDataCore<T>>
protected constructor() {

    /**
     * Non-null only while transaction is running, which is how the helpers below tell whether they
     * are already inside one.
     */
    private var dataStoreForCurrentTransaction: DataStoreImpl? = null
    /**
     * Set by the store and delete helpers; the finally block saves only when it is true, so
     * read-only transactions write nothing.
     */
    private var didTransactionModifyDataStore: Boolean = false

    private val cache: MutableMap<String, Any> = mutableMapOf()
    private val lock = Object()

    /**
     * The implementation of [DataProtection] to use when loading or saving data.
     */
    protected abstract val dataProtection: DataProtection

    /**
     * Clears the cached values and deletes the stored data.
     */
    fun deleteAllData() {
        synchronized(lock) {
            cache.clear()
            dataProtection.deleteData()
        }
    }

    /**
     * Reads and/or writes from underlying data store in a safe and robust manner
     */
    fun <R> transaction(actions: (T) -> R): R {
        synchronized(lock) {
            try {
                // The store is reloaded at the start of each transaction, so actions see the
                // persisted state rather than one left by an earlier transaction.
                dataStoreForCurrentTransaction = dataProtection.loadDatastore()
                didTransactionModifyDataStore = false

                if (dataStoreForCurrentTransaction == null) {
                    Logger.instance.logError("Failed to load data store for transaction")
                    throw SecureDataException("Failed to load data store for transaction")
                }

                val result: R
                try {
                    // The unchecked cast relies on each subclass passing itself as T.
                    result = actions(this as T)
                } catch(e: Exception) {
                    Logger.instance.log(e)
                    throw e
                }

                return result
            } finally {
                // The nested try clears the store reference even when saving throws; otherwise
                // later accesses would treat a stale store as an open transaction.
                try {
                    // This runs on the exception path too, so changes made before actions threw
                    // are still saved.
                    if (didTransactionModifyDataStore) {
                        dataProtection.saveDatastore(dataStoreForCurrentTransaction ?: throw SecureDataException("Not in a transaction!"))
                    }
                } finally {
                    dataStoreForCurrentTransaction = null
                }
            }
        }
    }

    private fun loadValueInTransaction(key: String): Any? {
        val dataStore = dataStoreForCurrentTransaction
        // Outside a transaction, one read becomes a whole transaction that loads the store and,
        // with nothing marked modified, saves nothing.
        return if (dataStore != null) dataStore.items[key] else transaction { it.dataStoreForCurrentTransaction!!.items[key] }
    }

    private fun storeValueInTransaction(key: String, value: Any) {
        synchronized(lock) {
            val dataStore = dataStoreForCurrentTransaction
            if (dataStore != null) {
                dataStore.items[key] = value
                didTransactionModifyDataStore = true
            } else {
                // A lone write outside a transaction loads the store, applies the change and saves
                // it when the transaction ends.
                transaction {
                    it.dataStoreForCurrentTransaction!!.items[key] = value
                    it.didTransactionModifyDataStore = true
                }
            }
        }
    }

    private fun deleteValueInTransaction(key: String) {
        synchronized(lock) {
            val dataStore = dataStoreForCurrentTransaction
            if (dataStore != null) {
                dataStore.items.remove(key)
                didTransactionModifyDataStore = true
            } else {
                transaction {
                    it.dataStoreForCurrentTransaction!!.items.remove(key)
                    it.didTransactionModifyDataStore = true
                }
            }
        }
    }

    private fun <T> getOrPutCachedValue(key: String): T? {
        synchronized(lock) {
            // A key the store lacks is never cached. For example, an unset Field is looked up in
            // the store on every read and then falls back to its default.
            if (!cache.containsKey(key)) {
                loadValueInTransaction(key)?.also { cache[key] = it }
            }
            @Suppress("UNCHECKED_CAST")
            return cache[key] as? T
        }
    }

    protected inner class Field<T: Any>(val key: String, val default: T) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // The default is only returned and is never written to the store.
            return getOrPutCachedValue(key) ?: default
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            storeValueInTransaction(key, value)
            // The cache is updated after the store write, so a write that throws leaves the cache
            // unchanged.
            cache[key] = value
        }
    }

    protected inner class DeletableField<T: Any> constructor(val key: String, val default: T? = null) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            return getOrPutCachedValue(key) ?: default
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            // Assigning null removes the key from both the store and the cache, so the next read
            // returns the default.
            if (value == null) {
                deleteValueInTransaction(key)
                cache.remove(key)
            } else {
                storeValueInTransaction(key, value)
                cache[key] = value
            }
        }
    }

    // Legacy properties are read straight from the data store, bypassing the cache, and are meant to be only read or deleted.
    protected inner class LegacyProperty<T: Any>(private val key: String) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            @Suppress("UNCHECKED_CAST")
            return loadValueInTransaction(key) as? T
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            if (value == null) {
                deleteValueInTransaction(key)
            } else {
                Logger.instance.logError("Secure data property '$key' was set. " +
                        "Legacy properties should only be read or deleted.")
                // The value is still stored after the error is logged.
                storeValueInTransaction(key, value)
            }
        }
    }
}
