package com.intuit.iip.remotesignin.service

import com.intuit.spc.authorization.handshake.internal.http.HttpClient

/**
 * Call the backend to approve out-of-band REDIRECT AUTHORIZATION
 *
 * @param[pollingReference] The polling reference used in the REDIRECT AUTHORIZATION.
 */
suspend fun HttpClient.approveRemoteSignIn(pollingReference: String) {
    // The body carries only the polling reference. Whether the flow is finalized or cancelled
    // depends solely on which endpoint receives it.
    val request = RemoteSignInService.RemoteSignInApproveRequest(pollingReference)
    remoteSignInService.approve(request).await()
}


/**
 * Call the backend to deny out-of-band REDIRECT AUTHORIZATION
 *
 * @param[pollingReference] The polling reference used in the REDIRECT AUTHORIZATION.
 */
suspend fun HttpClient.denyRemoteSignIn(pollingReference: String) {
    val request = RemoteSignInService.RemoteSignInDenyRequest(pollingReference)
    remoteSignInService.deny(request).await()
}
