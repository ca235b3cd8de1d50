/*
 * Fetches the signed-in user's profile from the identity service and caches its ids.
 * getUserInfoFromIUSServer launches a coroutine on GlobalScope that sends an authenticated GET on
 * the IO dispatcher. It passes a non-empty body to parseUserMeJsonResponse, which writes userId
 * into DocServiceConstants and Prefs, and userIdPseudonym into DocServiceConstants and the
 * "ReceiptCaptureData" preferences. Every failure is reported through APMLogger metrics rather
 * than thrown, so callers get neither a result nor an error back.
 */
package com.intuit.qbes.mobilescanner.snapnstore.authorization

import android.content.Context
import android.text.TextUtils

import com.intuit.qbes.mobilescanner.R
import com.intuit.qbes.mobilescanner.logging.APMLogLevel
import com.intuit.qbes.mobilescanner.logging.APMLogger
import com.intuit.qbes.mobilescanner.networking.AppController
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants

import java.net.HttpURLConnection
import java.net.URL

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

object AuthUserService {
    private const val TAG = "AuthUserService"
    @JvmStatic
    fun getUserInfoFromIUSServer() {
        val scope = GlobalScope
        val ioDispatcher = Dispatchers.IO

        scope.launch {
            withContext(ioDispatcher) {
                var conn: HttpURLConnection? = null
                try {
                    val userMeUrl = URL("https://accounts.platform.intuit.com/v1/users/me")
                    conn = userMeUrl.openConnection() as HttpURLConnection
                    // Both timeouts are 10 seconds; a timeout raises an exception that the catch
                    // below logs.
                    conn.readTimeout = 10000 // milliseconds
                    conn.connectTimeout = 10000 // milliseconds
                    conn.requestMethod = "GET"
                    conn.doInput = true
                    val authHeaderMap =
                        AuthManager.getInstance().authorizationHeaders
                    // Without headers the request is still sent, just unauthenticated, and the
                    // metric records that case.
                    if (authHeaderMap != null) {
                        for (key in authHeaderMap.keys) {
                            conn.addRequestProperty(key, authHeaderMap[key])
                        }
                    } else {
                        APMLogger.getInstance()
                            .addCustomMetrics("AuthHeaderNull", 1)
                    }
                    conn.connect()
                    val responseCode = conn.responseCode
                    // Response code between 200 to 299 for all 2xx requests
                    if (200 > responseCode || 299 < responseCode) {
                        APMLogger.getInstance()
                            .addCustomMetrics("ResponseCodeNotInRange", 1)
                        conn.errorStream?.close()
                        return@withContext
                    }
                    val `is` = conn.inputStream
                    // use closes the reader, and with it the stream, after reading the whole body
                    // as text.
                    val responseString = `is`.bufferedReader().use { it.readText() }
                    if (!TextUtils.isEmpty(responseString)) {
                        parseUserMeJsonResponse(responseString)
                    } else {
                        APMLogger.getInstance()
                            .addCustomMetrics("ResponseStringEmpty", 1)
                    }
                } catch (e: Exception) {
                    // Catches every exception, including network and I/O failures, so nothing
                    // escapes the coroutine; the error is counted and logged.
                    APMLogger.getInstance()
                        .addCustomMetrics("ExceptiongetUserInfoFromIUSServer", 1)
                    APMLogger.getInstance()
                        .logMessage(APMLogLevel.ERROR, "AuthUserService:getUserInfoFromIUSServer::$e",null)
                } finally {
                    // Runs on every path, including the early return for a bad status, releasing
                    // the connection.
                    conn?.disconnect()
                }
            }
        }
    }

    /**
     * Public, so a response string can be parsed without the network call; malformed JSON is
     * logged, not thrown.
     */
    fun parseUserMeJsonResponse(serverResponseJson: String) {
        try {
            val jsonObject = JSONObject(serverResponseJson)
            // The "email" key only gates parsing and is never read. getString throws JSONException
            // when userId or userIdPseudonym is missing, so a body lacking userId stores neither
            // id.
            if (jsonObject.has("email")) {
                val iusUserId = jsonObject.getString("userId")
                val pseudonymUserId = jsonObject.getString("userIdPseudonym")
                // Empty ids are skipped, leaving any earlier cached values in place.
                if (!TextUtils.isEmpty(iusUserId)) {
                    DocServiceConstants.userID = iusUserId
                    Prefs.iusUserId = iusUserId
                }
                if (!TextUtils.isEmpty(pseudonymUserId)) {
                    DocServiceConstants.pseudonymUserId = pseudonymUserId
                    val context = AppController.getInstance().applicationContext
                    val preferences = context.getSharedPreferences(
                        "ReceiptCaptureData",
                        Context.MODE_PRIVATE
                    )
                    val sharedPreferencesEditor = preferences.edit()
                    sharedPreferencesEditor.putString(
                        context.getString(R.string.pseudonymUserId),
                        pseudonymUserId
                    )
                    // commit writes synchronously; when reached from getUserInfoFromIUSServer, it
                    // runs on an IO dispatcher thread.
                    sharedPreferencesEditor.commit()
                }
            }
        } catch (e: JSONException) {
            APMLogger.getInstance()
                .addCustomMetrics("JSONExceptionparseUserMeJsonResponse", 1)
            APMLogger.getInstance()
                .logMessage(APMLogLevel.ERROR, "AuthUserService:parseUserMeJsonResponse::$e",null)
        }
    }
}
