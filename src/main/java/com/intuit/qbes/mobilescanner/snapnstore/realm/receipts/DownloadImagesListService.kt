/*
 * Fetches one page of the current user's uploaded documents from a document search endpoint as an
 * RxJava Observable. The init block builds Retrofit on the shared OkHttp client and lenient Gson
 * from the companion object, then creates the ImagesListApi proxy. getAllUploadedDocuments builds
 * a JSON search body from its paging arguments and from DocServiceConstants. If building that body
 * throws, the request is still sent, with an empty body, and normalExecution is cleared.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intuit.qbes.mobilescanner.logging.APMLogger
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents.DocumentsV3

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class DownloadImagesListService {


    /**
     * Starts true and becomes false once a request body fails to build; nothing in this class sets
     * it back.
     */
    var normalExecution: Boolean = true;

    private val imagesListRetrofit: Retrofit

    private val imagesListApi: ImagesListApi

    init {
        // Retrofit requires a base URL that ends in "/", which is why one is appended; the
        // relative path "search" resolves under it.
        imagesListRetrofit = Retrofit.Builder()
            .baseUrl(getImagesListServiceBaseUrl() + "/")
            .client(okhttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        imagesListApi = imagesListRetrofit.create(ImagesListApi::class.java)

    }

    /**
     * Shared by every instance: Gson is lenient, and the OkHttp client runs AuthInterceptor and
     * then DocServiceInterceptor as network interceptors.
     */
    companion object {
        private val TAG: String? = "FDPUploadImagesListService"
        private val kMediaTypeJson = "application/json"

        /**
         * The default Gson for serialization and deserialization.
         */

        var gson: Gson = GsonBuilder().setLenient().create();
        /**
         * The default OkHttp client for interfacing RESTfully with web services.
         */
        val okhttpClient = OkHttpClient()
            .newBuilder()
            .addNetworkInterceptor(AuthInterceptor())
            .addNetworkInterceptor(DocServiceInterceptor())
            .build()
    }

    /**
     * Obtain the documents list from FDP
     *
     * @return Observable<Response<DocumentsV3>>
     */
    fun getAllUploadedDocuments(limit: Number, index: Number): Observable<Response<DocumentsV3>>?{
        try {
            // Paging is by offset: from is the number of documents to skip and size is the page
            // length. For example, index 20 with limit 10 asks for the 21st to 30th newest
            // documents. A document must match both the user id and the document type, plus at
            // least one of the two asset ids.
            val bodyObj = """
                {
                "from": $index,
                "size": $limit,
                "sort": [
                        {
                          "systemAttributes.createDate": {
                            "order": "desc"
                          }
                        }
                      ],
                      "query": {
                        "bool": {
                            "must": [
                                    {
                                        "term":{
                                            "systemAttributes.createdBy": ${DocServiceConstants.userID}
                                        }
                                    },
                                    {
                                        "term":{
                                            "commonAttributes.documentType" : ${DocServiceConstants.attachmentDocType}
                                        }
                                    },
                                    {
                                        "bool":{
                                            "should": [
                                                    {
                                                        "term":{
                                                            "systemAttributes.assetId": YOUR_ASSET_ID_1
                                                            }
                                                    },
                                                    {
                                                        "term":{
                                                            "systemAttributes.assetId": YOUR_ASSET_ID_2
                                                            }
                                                    }
                                                ]
                                            }
                                        }
                                    ]
                                }
                            }
                        }
                """


            // Parsing turns the text into the JsonObject that the Gson converter serializes; a
            // malformed body throws into the catch below.
            val parser = JsonParser()
            val request = parser.parse(bodyObj)
            val body = request.asJsonObject

            // Each call sends a new session UUID in the header that ImagesListApi declares.
            // Network work runs on the io scheduler and results arrive on the main thread.
            return imagesListApi
                .getAllUploadedDocumentsRx(ReceiptCaptureHelper.generateNewSessionUUID(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }

        catch (ex:Throwable){
            normalExecution = false;
            APMLogger.getInstance().reportException(null, ex as Exception)
            // Sends an empty JSON body, so the caller still gets an Observable back.
            return imagesListApi
                .getAllUploadedDocumentsRx(ReceiptCaptureHelper.generateNewSessionUUID(), JsonObject())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    private fun getImagesListServiceBaseUrl(): String {
        // A system property, when set, replaces the host, and the resulting URL ends in /v3 in
        // both cases.
        return System.getProperty("standin.files.service.example")?.plus("/v3") ?: "https://files.service.example/v3"
    }
}
