package com.intuit.spc.authorization.handshake.internal.authmetrics

import com.intuit.spc.authorization.AuthorizationClient

/**
 * Collects the SDK's metric events for the auth metrics API of [authClient]'s environment.
 * Nothing in the sources creates one (MetricsEventBroadcaster.setAuthMetricsApiManager has no caller).
 */
class AuthMetricsApiManager(val authClient: AuthorizationClient) {
    private val pendingEvents = mutableListOf<Map<String, String>>()

    fun insert(event: Map<String, String>) {
        synchronized(pendingEvents) { pendingEvents.add(event) }
    }
}
