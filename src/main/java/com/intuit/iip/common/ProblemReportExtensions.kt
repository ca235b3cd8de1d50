/*
 * Forwards a problem report to the flight recorder, filling in the username, user pseudonym and
 * identity environment from the client's internal state, and substituting "No message" for a null
 * message.
 */
package com.intuit.iip.common

import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder.Topic

fun AuthorizationClientInternal.sendProblemReportAsync(
    message: String?,
    topic: Topic? = null,
) {
    // Any Throwable is logged and swallowed, including one raised while reading the client's
    // fields, so calling this never throws.
    try {
        FlightRecorder.sendProblemReportAsync(
            contextInternal,
            message ?: "No message",
            secureDataInternal.username,
            secureDataInternal.userIdPseudonym,
            configurationUtilInternal.identityEnvironment,
            topic
        )
    } catch (t: Throwable) {
        Logger.getInstance().logError("Failed to send problem report")
        Logger.getInstance().log(t)
    }
}
