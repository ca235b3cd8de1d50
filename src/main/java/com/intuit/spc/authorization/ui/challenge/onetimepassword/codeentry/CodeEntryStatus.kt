package com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry

/**
 * Where the entry of a one-time code stands: nothing typed, typing, or a whole code being checked.
 */
enum class CodeEntryStatus {
    BLANK,
    TYPING,
    VERIFYING
}
