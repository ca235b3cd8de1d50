/*
 * Forwards problem-report text to FlightRecorder's asynchronous sender, along with the Context and
 * IdentityEnvironment fixed at construction.
 */
package com.intuit.spc.authorization.handshake.internal

import android.content.Context

import com.intuit.spc.authorization.dto.IdentityEnvironment
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder

/**
 * Android specific implementation of the ProblemReporter interface
 */
internal class AndroidProblemReporter(
    private val context: Context,
    private val identityEnvironment: IdentityEnvironment
) : ProblemReporter {
    /**
     * Email address and client ID are also passed as null, so from this caller the report carries
     * only the feedback text and the environment.
     */
    override fun sendProblemReportAsync(message: String) {
        // The topic parameter is left as null
        FlightRecorder.sendProblemReportAsync(
            context = context,
            feedback = message,
            emailAddress = null,
            clientId = null,
            identityEnvironment = identityEnvironment,
            topic = null
        )
    }
}
