/*
 * Declares a Retrofit GET to a full URL supplied on each call, with a Unit result type.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.internal.http.ErrorHandlingCall
import java.net.URI
import retrofit2.http.GET
import retrofit2.http.Url

private interface HydrationService {

    @GET
    fun hydrate(@Url hydratedUrl: URI): ErrorHandlingCall<Unit>

}
