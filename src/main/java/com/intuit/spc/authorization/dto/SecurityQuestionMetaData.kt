package com.intuit.spc.authorization.dto

/**
 * The metadata for a single security question authenticator hint
 *
 * @param keyText Text representing the key corresponding to this hint
 * @param shortText Short text for this hint
 */
data class SecurityQuestionMetaData(
    val keyText: String,
    val shortText: String
)
