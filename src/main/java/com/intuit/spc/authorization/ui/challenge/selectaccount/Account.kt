/*
 * Holds one selectable account: its id, shown name and optional last-access time.
 */
package com.intuit.spc.authorization.ui.challenge.selectaccount

import java.util.Date

internal data class Account(
    val userId: String,
    val displayName: String,
    val lastAccessedDate: Date?
)
