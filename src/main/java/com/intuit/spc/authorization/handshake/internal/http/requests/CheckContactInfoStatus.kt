package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.CheckContactInfoStatusCompletionHandler
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.transactions.checkcontactinfo.CheckContactInfoStatusAsyncTask
import java.net.URL

/**
 * Asks the accounts server which of the signed-in user's contact details to update or confirm
 * (POST v1/users/me/check_contact_info_status, by CheckContactInfoStatusAsyncTask).
 */
fun checkContactInfoStatusAsync(httpClient: HttpClient, completionHandler: CheckContactInfoStatusCompletionHandler) {
    CheckContactInfoStatusAsyncTask(completionHandler).executeTask(CheckContactInfoStatusAsyncTask.TaskArgs().apply {
        authorizationClient = httpClient.authorizationClient
        accountsServerBaseUrl = URL(httpClient.baseUrl(httpClient.authorizationClient.configurationUtilInternal.getAccountsServerBaseUrl()))
    })
}
