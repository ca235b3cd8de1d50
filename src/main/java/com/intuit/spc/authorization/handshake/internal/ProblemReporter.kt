package com.intuit.spc.authorization.handshake.internal

/** Sends a problem report with the SDK's recent log, without waiting for it. */
internal interface ProblemReporter {
    fun sendProblemReportAsync(message: String)
}
