/*
 * Sends a receipt or document image to the document service as a multipart upload, together with
 * JSON metadata. uploadReceiptImage picks the offering attributes from
 * DocServiceConstants.category and can compress the file first. It serializes the metadata with
 * Gson and hands both parts to the Retrofit DocsApi. All instances share one OkHttp client, whose
 * interceptors add the auth, offering and realm headers. The returned Single does its work on the
 * IO scheduler and delivers the result on the Android main thread.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import android.util.Log
import com.google.gson.GsonBuilder
import com.intuit.qbes.mobilescanner.snapnstore.realm.CategoryConstant
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents.ApplicationAttributes
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents.Attachment
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents.CommonAttributes
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents.OfferingAttribute
import com.intuit.qbes.mobilescanner.snapnstore.util.FileIOUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Class for managing submission of image input to the document service.
 */

class DocServiceClient {

    /**
     * docServiceBaseUrl is a getter with no backing field, so it can be read here even though it
     * is declared later. The added slash gives Retrofit a base URL that ends in "/v2/".
     */
    private val docRetrofit: Retrofit = Retrofit.Builder()
            .baseUrl(docServiceBaseUrl + "/")
            .client(okhttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .build()

    private val docsApi: DocsApi = docRetrofit.create(DocsApi::class.java)


    fun uploadReceiptImage(fileToUpload: File, contentType: String?, tid: String, needsCompression: Boolean
                           , needsExtraction: Boolean, country: String, memo: String?, fileName: String): Single<Response<ResponseBody>> {


        var offering: OfferingAttribute
        // DocServiceConstants.category is lateinit, so reading it before it is assigned throws.
        // The document category always asks for extraction with the string "true", while other
        // categories pass needsExtraction through.
        if (DocServiceConstants.category == CategoryConstant.Document_category.value) {
            offering = OfferingAttribute("YOUR_OCR_OFFERING_ID", "true",
                    country, DocServiceConstants.attachmentOfferingIdJson)
        } else {
            offering = OfferingAttribute("YOUR_OCR_OFFERING_ID", needsExtraction,
                    country, DocServiceConstants.attachmentOfferingIdJson)
        }
        val appAttributes = ApplicationAttributes(DocServiceConstants.category)
        var fileToUpload = fileToUpload
        if (needsCompression) {
            // After this, the compressed file is what gets sent. The multipart filename still
            // comes from the fileName argument.
            fileToUpload = FileIOUtils.compressImageFile(fileToUpload)
        }


        val commonAttributes = CommonAttributes(fileName, memo, mutableListOf(offering), appAttributes)
        val attachment = Attachment(commonAttributes)
        val gsonBuilder = GsonBuilder()
        // serializeNulls keeps a null memo in the JSON as an explicit null instead of dropping the
        // field.
        val gson = gsonBuilder.serializeNulls().create()
        val jsonAttachment = gson.toJson(attachment)
        Log.i(TAG, jsonAttachment)
        val metaDataBody = RequestBody.create(kMediaTypeJson, jsonAttachment)
        // A null contentType gives a file body with no media type.
        val body = RequestBody.create(if (contentType != null) contentType.toMediaTypeOrNull() else null, fileToUpload)
        val filePart = MultipartBody.Part.createFormData("image", fileName, body)
        return docsApi.uploadReceiptRx(metaDataBody, filePart, tid, country).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private val docServiceBaseUrl: String
        get() {
            // When the system property is set, it replaces the default host. "/v2" is appended in
            // both cases.
            return System.getProperty("standin.docservice.example")?.plus("/v2") ?: "https://docservice.example/v2"
        }

    companion object {
        private const val TAG = "DocServiceClient"
        private val kMediaTypeJson = "application/json; charset=utf-8".toMediaTypeOrNull()
        val okhttpClient: OkHttpClient
        /**
         * The client is built once, the first time the companion is used, and every instance
         * shares it. Network interceptors run in the order they are added, so the auth headers go
         * on before the offering and realm headers.
         */
        init {
            val okhttpBuilder = OkHttpClient()
            okhttpClient = okhttpBuilder
                    .newBuilder()
                    .addNetworkInterceptor(AuthInterceptor())
                    .addNetworkInterceptor(DocServiceInterceptor())
                    .build()
        }
    }
}
