/*
 * Declares the document search call for Retrofit: a POST to "search" with a per-call header and a
 * JSON body, returning an Observable of the full Response.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import com.google.gson.JsonObject
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents.DocumentsV3

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ImagesListApi {
    @POST("search")
    fun getAllUploadedDocumentsRx(
        @Header("intuit_tid") intuit_tid: String,
        @Body bodyObj: JsonObject
    ): Observable<Response<DocumentsV3>>

}
