package com.intuit.spc.authorization

/**
 * The host's session rules: the longest time in minutes the app may stay inactive before it locks.
 */
class SessionPolicy(val maxInactivityDurationMinutes: Int)
