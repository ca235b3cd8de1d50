package com.intuit.spc.authorization.handshake.internal.http.data

/**
 * What the user did on the welcome-back screen: confirmed or updated the contact info shown, or
 * skipped it for now.
 */
enum class RecordContactInfoStatusAction {
    CONTINUE,
    SKIP
}
