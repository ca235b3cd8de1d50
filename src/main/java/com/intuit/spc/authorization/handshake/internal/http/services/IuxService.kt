/*
 * Declares a Retrofit call that posts a realm id as JSON to v2/hydration_ticket, with ivid as a
 * query parameter. Its annotations mark it as needing authorization and risk profiling, and they
 * list CAPTCHA as its accepted auth challenge.
 */
package com.intuit.spc.authorization.handshake.internal.http.services

import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.http.AcceptedAuthChallenges
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.AuthorizationRequired
import com.intuit.spc.authorization.handshake.internal.http.ErrorHandlingCall
import com.intuit.spc.authorization.handshake.internal.http.RiskProfilingRequired
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

internal interface IuxService {

    @AuthorizationRequired
    @RiskProfilingRequired
    @AcceptedAuthChallenges([AuthChallenge.CAPTCHA])
    @POST("v2/hydration_ticket")
    fun hydrationTicket(@Body body: HydrationTicketBody, @Query("ivid") ivid: String): ErrorHandlingCall<Unit>

    /**
     * realmId is nullable, and whether a null is written into the body depends on the Gson
     * instance's null-serialization setting.
     */
    data class HydrationTicketBody(@SerializedName("realmId") val realmId: String?)

}
