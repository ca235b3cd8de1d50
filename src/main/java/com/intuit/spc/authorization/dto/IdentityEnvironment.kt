package com.intuit.spc.authorization.dto

/**
 * The identity environment an [com.intuit.spc.authorization.AuthorizationClient] talks to; it picks
 * the base URLs in ConfigurationUtil.
 */
enum class IdentityEnvironment {
    QA, E2E, E2ETAX, PERF, PERFTAX, PROD, PRODTAX
}
