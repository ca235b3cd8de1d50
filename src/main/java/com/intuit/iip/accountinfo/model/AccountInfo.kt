/*
 * Holds a user's account details: a required name, plus an optional avatar initial and identifier.
 */
package com.intuit.iip.accountinfo.model

data class AccountInfo(
    val avatarInitial: String?,
    val name: String,
    val identifier: String?
)
