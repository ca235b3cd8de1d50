package com.intuit.spc.authorization.handshake.internal.http.requests

import android.os.Build
import com.google.gson.Gson
import com.intuit.spc.authorization.DeviceInfo
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import java.net.URLEncoder

/**
 * Registers this app installation with the authorization server (app token and device context)
 * and keeps the client id and secret it is given.
 */
suspend fun activateClient(httpClient: HttpClient) {
    val client = httpClient.authorizationClient
    val clientContext = Gson().toJson(mapOf(
        "deviceId" to DeviceInfo.getDeviceId(httpClient.context),
        "deviceModel" to Build.MODEL,
        "osVersion" to Build.VERSION.RELEASE,
        "appId" to httpClient.context.packageName
    ))
    val response = httpClient.authorizationService.activateClient(
        URLEncoder.encode(client.appToken, "utf-8"),
        URLEncoder.encode(clientContext, "utf-8")
    ).await()
    client.secureDataInternal.transactionBlocking {
        clientId = response.clientId
        clientSecret = response.clientSecret
    }
}

/** [activateClient] off the main thread; [onSuccess] or [onFailure] runs on the main thread. */
fun activateClientAsync(httpClient: HttpClient, onSuccess: () -> Unit, onFailure: (Exception) -> Unit) =
    httpClient.authorizationClient.runInBackground({ activateClient(httpClient) }) { _, error ->
        if (error == null) onSuccess() else onFailure(error)
    }
