package com.intuit.spc.authorization.handshake.internal.exception

/** The OAuth "error" codes of the authorization server; an unknown one is UNKNOWN. */
enum class AuthorizationServerError {
    INVALID_CLIENT,
    INVALID_GRANT,
    INVALID_TOKEN,
    UNAUTHORIZED_CLIENT,
    UNKNOWN;

    companion object {
        @JvmStatic
        fun parse(error: String?): AuthorizationServerError =
            values().firstOrNull { it.name.equals(error, ignoreCase = true) } ?: UNKNOWN
    }
}
