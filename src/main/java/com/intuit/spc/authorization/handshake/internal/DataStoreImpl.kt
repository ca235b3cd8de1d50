package com.intuit.spc.authorization.handshake.internal

import java.io.Serializable

/**
 * The stored values of one data store, keyed by name.
 */
open class DataStoreImpl(val items: HashMap<String, Any> = HashMap()) : Serializable {
    /** Set when a transaction changed [items], so that it is saved. */
    @Transient
    var modified = false
}
