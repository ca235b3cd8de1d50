/*
 * A view model for collecting contact info. collectContactInfoAsync runs the updateUser call in a
 * job tied to collectContactInfoEvent, and requirePassword posts passwordRequiredEvent either at
 * once or after a delay. The boolean flags hold form state for callers and are not read by this
 * class.
 */
package com.intuit.spc.authorization.ui.challenge.collectcontactinfo

import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.updateUser
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.ui.async.launchForAsyncResult

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CollectContactInfoChallengeModel : CoroutineScopeViewModel() {
    val collectContactInfoEvent = LiveEvent<AsyncResult<ContactInfo>>()
    val passwordRequiredEvent = LiveEvent<Unit>()
    var isPhoneValid = false
    var isUsernameAnEmail = false
    var wasPasswordTimerStarted = false
    var isPasswordRequired = false
    var isPasswordValid = false
    var shouldCopyUsernameToEmail = true

    fun collectContactInfoAsync(
        httpClient: HttpClient,
        phoneNumber: String?,
        username: String?,
        emailAddress: String?,
        currentPassword: String?
    ): Job = launchForAsyncResult(collectContactInfoEvent) {
        // Passes null for first and last name. The ContactInfo result holds only the username
        // argument and is built only after updateUser returns.
        updateUser(
            httpClient,
            username,
            firstName = null,
            lastName = null,
            emailAddress,
            phoneNumber,
            currentPassword
        )
        ContactInfo(username)
    }

    fun requirePassword(passwordRequirementType: PasswordRequirementType) {
        // Requirement types other than Immediately and AfterMillis post nothing.
        if (passwordRequirementType is PasswordRequirementType.Immediately) {
            passwordRequiredEvent.postValue(Unit)
        } else if (passwordRequirementType is PasswordRequirementType.AfterMillis) {
            launch {
                // Fire 30 seconds before the given deadline
                delay(passwordRequirementType.millis - 30 * 1000L)
                passwordRequiredEvent.postValue(Unit)
            }
        }
    }

    internal class ContactInfo(val username: String?)
}
