/*
 * Builds XML API requests, posts them with OkHttp and reads the XML replies, turning any non-zero
 * error code into a QuickBaseError. addRecord wraps a record's fields in an authenticated qdbapi
 * document and sends it to the table endpoint as API_AddRecord. healthCheck sends API_GetDBInfo
 * with only the two tokens. Both go through sendQuickBasePostRequest, which sets the action header
 * and checks the error code.
 */
package com.intuit.spc.authorization.handshake.internal.quickbase

import com.intuit.iip.common.util.XmlUtil.attribute
import com.intuit.iip.common.util.XmlUtil.document
import com.intuit.iip.common.util.XmlUtil.element
import com.intuit.iip.common.util.XmlUtil.get
import com.intuit.iip.common.util.XmlUtil.text
import com.intuit.iip.common.util.XmlUtil.toXmlDocument
import com.intuit.iip.common.util.XmlUtil.toXmlString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.w3c.dom.Document
import org.w3c.dom.Element

internal class QuickBaseClient(
    private val appToken: String,
    private val userToken: String,
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder().build()
) {
    @Throws(QuickBaseError::class)
    fun addRecord(tableId: String, record: QuickBaseRecord): Int {
        // Each field becomes a field element with its value as text and its id in fid; a file
        // field's value is already Base64 text, and it adds a filename attribute.
        val requestDocument = authenticatedRequestDocument {
            for (field in record.fields) {
                element("field", field.value) {
                    attribute("fid", field.id)
                    if (field is QuickBaseFileField) {
                        attribute("filename", field.filename)
                    }
                }
            }
        }
        val responseDocument = sendQuickBasePostRequest("/db/${tableId}", "API_AddRecord", requestDocument)
        // The new record id comes from the rid element; if it is missing, a QuickBaseError is
        // thrown.
        return responseDocument["rid"].text?.toInt() ?: throw QuickBaseError()
    }
    
    /**
     * The body lambda runs inside qdbapi, so its elements follow the tokens and msInUTC.
     */
    private fun authenticatedRequestDocument(body: (Element.() -> Unit)? = null): Document {
        return document {
            element("qdbapi") {
                element("apptoken", appToken)
                element("usertoken", userToken)
                element("msInUTC", "1")
                body?.invoke(this)
            }
        }
    }

    @Throws(QuickBaseError::class)
    private fun sendQuickBasePostRequest(endPoint: String, quickBaseAction: String, document: Document): Document {
        // The base URL comes from a system property, or the fixed default when it is unset, and
        // the endpoint path is appended to it.
        val request = Request.Builder()
            .url((System.getProperty("standin.records.example") ?: "https://records.example") + endPoint)
            .method(
                "POST",
                document.toXmlString().toByteArray().toRequestBody("application/xml".toMediaTypeOrNull())
            )
            .addHeader("QUICKBASE-ACTION", quickBaseAction)
            .build()

        okHttpClient.newCall(request).execute().also { response ->
            val responseDocument = response.body!!.bytes().toXmlDocument()
                ?: throw QuickBaseError(-1, "", "Failed to parse response content to XML document")
            // A missing errcode counts as 0, so it is treated as success.
            val errCode = responseDocument["errcode"].text?.toInt() ?: 0
            val errText = responseDocument["errtext"].text ?: ""
            val errDetail = responseDocument["errdetail"].text ?: ""
            if (errCode != 0) {
                throw QuickBaseError(errCode, errText, errDetail)
            }
            return responseDocument
        }
    }
    
    @Throws(QuickBaseError::class)
    fun healthCheck(): Int {
        // Unlike authenticatedRequestDocument, this document sends no msInUTC.
        val requestDocument = document {
            element("qdbapi") {
                element("apptoken", appToken)
                element("usertoken", userToken)
            }
        }
        val responseDocument = sendQuickBasePostRequest("/db/QUICKBASE_DB_ID", "API_GetDBInfo", requestDocument)
        // Any non-zero errcode was already thrown in sendQuickBasePostRequest, so a returned value
        // is always 0; a missing errcode throws here.
        return responseDocument["errcode"].text?.toInt() ?: throw QuickBaseError()
    }
}
