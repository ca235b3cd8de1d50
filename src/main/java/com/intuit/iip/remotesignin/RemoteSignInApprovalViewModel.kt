/*
 * Drives the remote sign-in approval screen and publishes its state through LiveData. Construction
 * logs a screen-loaded metric and starts a timer that fires the expire event at expirationTime.
 * The user either approves, or calls deny(), which only shows the reason prompt, and then
 * denyReason(), which makes the API deny call. Each API call runs in viewModelScope and reports
 * progress, completion or error. Every user action first sends a tap metric tagged with
 * pollingReference.
 */
package com.intuit.iip.remotesignin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.handshake.internal.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RemoteSignInApprovalViewModel(
    private val remoteSignInApi: RemoteSignInApprovalApi,
    private val metricsContext: MetricsContext,
    private val expirationTime: Long,
    private val pollingReference: String
) : ViewModel() {

    companion object {
        private const val APPROVE_BUTTON = "Push Authorization Approve Button"
        private const val DENY_BUTTON = "Push Authorization Deny Button"
        private const val DENY_REASON_BUTTON = "Push Authorization Deny Reason"
        private const val DENIED_DISMISSED = "denied_dismissed"
        private const val DENIED_THIS_WASNT_ME = "denied_not_me"
    }

    /**
     * Set to Approving or Denying while a call runs. It goes back to None after a failure or a
     * completed deny.
     */
    private val _progressState = MutableLiveData<ProgressState>(ProgressState.None)
    val progressState: LiveData<ProgressState> = _progressState

    /**
     * Posted only after an approve or deny call returns without throwing.
     */
    private val _approvalCompleted = LiveEvent<Unit>()
    val approvalCompleted: LiveData<Unit> = _approvalCompleted

    /**
     * Holds the last failure until errorDismissed() sets it to null, so observers can receive
     * null.
     */
    private val _error = MutableLiveData<Exception>()
    val error: LiveData<Exception> = _error

    /**
     * Set true by deny(). Nothing in this class sets it back to false.
     */
    private val _isShowingDenyReason = MutableLiveData<Boolean>()
    val isShowingDenyReason: LiveData<Boolean> = _isShowingDenyReason

    private val _expire = LiveEvent<Unit>()
    val expire: LiveData<Unit> = _expire

    init {
        broadcastPageLoadedEvent()

        // Launched in viewModelScope, so the timer is cancelled if the ViewModel is cleared before
        // expiry.
        viewModelScope.launch {
            // expirationTime uses the same epoch milliseconds as System.currentTimeMillis(). A
            // value 60000 ms ahead waits one minute. A past value gives a negative delay, which
            // delay() treats as no wait, so expiry fires at once.
            val delayTimeInMilliseconds = expirationTime - System.currentTimeMillis()
            delay(delayTimeInMilliseconds)
            broadcastExpiredEvent()
            _expire.postValue(Unit)
        }
    }

    fun errorDismissed() {
        _error.value = null
    }

    fun approve() {
        broadcastApproveButton()

        viewModelScope.launch {
            try {
                // On success, progress is left at Approving, unlike denyReason, until observers
                // react to approvalCompleted.
                _progressState.postValue(ProgressState.Approving)
                remoteSignInApi.approve()
                _approvalCompleted.postValue(Unit)
            }
            catch (e: Exception){
                Logger.getInstance().log(e)
                _progressState.postValue(ProgressState.None) //for error
                _error.postValue(e)
            }
        }
    }

    fun deny() {
        broadcastDenyButton()
        _isShowingDenyReason.postValue(true)
    }

    fun denyReason(notMe: Boolean) {
        broadcastDenyReason(notMe)

        viewModelScope.launch {
            try {
                _progressState.postValue(ProgressState.Denying)
                remoteSignInApi.deny()
                _progressState.postValue(ProgressState.None)
                _approvalCompleted.postValue(Unit)
            }
            catch (e: Exception){
                Logger.getInstance().log(e)
                _progressState.postValue(ProgressState.None) //for error
                _error.postValue(e)
            }
        }
    }

    /**
     * None means idle. The other two values name the API call in flight.
     */
    enum class ProgressState {
        None,
        Approving,
        Denying,
    }

    private fun broadcastApproveButton() {
        val attributes = mapOf(MetricsAttributeName.REMOTE_SIGN_IN_POLLING_REF to pollingReference)
        metricsContext.broadcastTap(APPROVE_BUTTON, attributes)
    }

    private fun broadcastDenyButton() {
        val attributes = mapOf(MetricsAttributeName.REMOTE_SIGN_IN_POLLING_REF to pollingReference)
        metricsContext.broadcastTap(DENY_BUTTON, attributes)
    }

    /**
     * notMe chooses which reason value is sent as UI_ELEMENT_VALUE.
     */
    private fun broadcastDenyReason(notMe: Boolean) {
        val attributes = mapOf(
            MetricsAttributeName.UI_ELEMENT_VALUE to if (notMe) DENIED_THIS_WASNT_ME else DENIED_DISMISSED,
            MetricsAttributeName.REMOTE_SIGN_IN_POLLING_REF to pollingReference
        )
        metricsContext.broadcastTap(DENY_REASON_BUTTON, attributes)
    }

    private fun broadcastPageLoadedEvent() {
        val attributes = mapOf(
            MetricsAttributeName.REMOTE_SIGN_IN_POLLING_REF to pollingReference,
            MetricsAttributeName.UI_ELEMENT_ID to "oii_push_challenge",
            MetricsAttributeName.UI_ELEMENT_VALUE to "push"
            )
        metricsContext.broadcastScreenLoaded(attributes)
    }

    private fun broadcastExpiredEvent() {
        val attributes = mapOf(MetricsAttributeName.REMOTE_SIGN_IN_POLLING_REF to pollingReference)
        // Reported through broadcastApiEvent rather than broadcastTap, because this event comes
        // from the timer and not from a user action.
        metricsContext.broadcastApiEvent(MetricsEventName.REMOTE_SIGN_IN_REQUEST_EXPIRED, attributes)
    }
}
