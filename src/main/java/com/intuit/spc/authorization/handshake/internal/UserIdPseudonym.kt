/*
 * Exposes the stored user id pseudonym as a nullable extension property; failed reads are logged
 * and return null, and failed writes are logged.
 */
@file:JvmName("UserIdPseudonym")

package com.intuit.spc.authorization.handshake.internal

var AuthorizationClientInternal.internalUserIdPseudonym: String?
    get() =
        try { secureDataInternal.userIdPseudonym }
        catch (exception: Exception) { Logger.getInstance().log(exception);null}
    set(value) {
        try { secureDataInternal.transactionBlocking { userIdPseudonym = value } }
        catch (exception: Exception) { Logger.getInstance().log(exception) }
    }
