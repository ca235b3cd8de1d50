package com.intuit.iip.common

/**
 * The identity namespaces a sign-in can run under; a flow sets the client's namespace id to its
 * namespace's before it signs in.
 */
enum class IdentityNamespace(val namespaceId: String) {
    /** The employees' (workforce) accounts. */
    INTUIT_WORKFORCE("intuit-workforce")
}
