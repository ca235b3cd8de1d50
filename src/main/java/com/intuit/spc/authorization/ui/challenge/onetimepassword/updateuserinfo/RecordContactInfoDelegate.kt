package com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.http.data.RecordContactInfoStatusAction
import com.intuit.spc.authorization.handshake.internal.http.requests.recordContactInfoStatus
import kotlinx.parcelize.Parcelize

/**
 * The corrected phone number of [username] is recorded as the contact info the user confirmed on
 * the welcome-back screen.
 */
@Parcelize
class RecordContactInfoDelegate(val username: String) : UpdateUserInfoDelegate {

    override suspend fun updatePhoneNumber(authorizationClient: AuthorizationClient, phoneNumber: String, password: String?) =
        authorizationClient.httpClientInternal.recordContactInfoStatus(
            RecordContactInfoStatusAction.CONTINUE, phoneNumber = phoneNumber, password = password
        )
}
