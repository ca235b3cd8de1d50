/*
 * An exception carrying only a message, thrown by DataStoreAccess when the data store cannot be
 * loaded.
 */
package com.intuit.spc.authorization.handshake.internal.security

class SecureDataException(message: String) : Exception(message)
