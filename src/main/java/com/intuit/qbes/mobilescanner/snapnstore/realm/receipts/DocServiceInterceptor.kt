/*
 * Adds the app offering id and the selected realm id to every outgoing request. Both values are
 * read from DocServiceConstants when the request is made, so a later realm change affects the next
 * call.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import okhttp3.Interceptor
import okhttp3.Response

class DocServiceInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val currentRequest = chain.request()
        val progressRequestBuilder = currentRequest.newBuilder()
        progressRequestBuilder?.addHeader(HEADER_OFFERINGID, DocServiceConstants.attachmentOfferingId)
        progressRequestBuilder?.addHeader(HEADER_REALMID, DocServiceConstants.selectedRealmId)

        return chain.proceed(progressRequestBuilder.build())
    }
}
