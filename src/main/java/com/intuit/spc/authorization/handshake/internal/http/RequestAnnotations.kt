/*
 * Marker annotations for request functions, each naming what a call needs or produces: risk
 * profiling (optionally timed for a calling context), a flow identifier, or the auth challenges it
 * accepts.
 */
package com.intuit.spc.authorization.handshake.internal.http

/** The call carries the user's bearer access token (added by [HttpClient]). */
@Target(AnnotationTarget.FUNCTION)
annotation class AuthorizationRequired

@Target(AnnotationTarget.FUNCTION)
annotation class RiskProfilingRequired

@Target(AnnotationTarget.FUNCTION)
annotation class RiskProfilingRequiredWithTimeMeasurement(val riskProfilerCallingContext: RiskProfilerCallingContext)

@Target(AnnotationTarget.FUNCTION)
annotation class FlowIdentifierRequired

@Target(AnnotationTarget.FUNCTION)
annotation class GenerateFlowIdentifier

@Target(AnnotationTarget.FUNCTION)
annotation class GenerateFlowIdentifierIfRequired

@Target(AnnotationTarget.FUNCTION)
annotation class AcceptedAuthChallenges(val value: Array<AuthChallenge>)

/**
 * HYDRATION_URL is the only context a timed risk profile can name.
 */
enum class RiskProfilerCallingContext { HYDRATION_URL }
