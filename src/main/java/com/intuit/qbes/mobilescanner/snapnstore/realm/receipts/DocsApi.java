/*
 * Retrofit endpoint that uploads one document file with a data part as a multipart POST, emitting
 * the result once through an RxJava Single.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface DocsApi {
    /**
     * Because of the Response wrapper, HTTP error codes arrive as normal emissions that the caller
     * must check.
     */
    @Multipart
    @POST("documents?syncExtraction=false")
    Single<Response<ResponseBody>> uploadReceiptRx(@Part("data") RequestBody data,
                                               @Part MultipartBody.Part docFile,
                                               @Header("intuit_tid") String tid,
                                               @Header("intuit_country") String pCountry);

}
