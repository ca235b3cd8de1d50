@file:JvmName("AuthorizationClientInternalExtensions")

package com.intuit.iip.common.util.extensions

import com.intuit.spc.authorization.handshake.CheckAuthComplianceCompletionHandler
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Policy
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService

/**
 * Asks the access server whether the signed-in user meets [targetAAL] and the named policies.
 */
fun AuthorizationClientInternal.checkAuthComplianceAsyncInternal(
    targetAAL: Int?,
    policyNames: List<String>?,
    completionHandler: CheckAuthComplianceCompletionHandler
) = runInBackground({
    val request = AccessService.CheckAuthComplianceRequest(targetAAL, policyNames.orEmpty().map { Policy(it, null) })
    httpClientInternal.accessService.checkAuthCompliance(request).await().isCompliant
}) { isCompliant, error ->
    if (isCompliant != null) completionHandler.checkAuthComplianceCompleted(isCompliant)
    else completionHandler.checkAuthComplianceFailed(error!!)
}
