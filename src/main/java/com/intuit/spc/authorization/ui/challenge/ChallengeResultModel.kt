package com.intuit.spc.authorization.ui.challenge

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption

/**
 * How a challenge screen ended, for the flow that opened it to observe.
 */
class ChallengeResultModel : ViewModel() {
    val challengeTypeCompleted = MutableLiveData<AuthChallenge?>()
    val challengePassedEvent = LiveEvent<Unit>()
    /** Carries what the screen hands on when skipped, such as the phone number. */
    val challengeSkippedEvent = LiveEvent<String?>()
    val challengeFailedEvent = LiveEvent<Unit>()
    val challengeFlowAbortedEvent = LiveEvent<Unit>()
    val additionalChallengeRequiredEvent = LiveEvent<AdditionalChallenge>()
    val challengeSelectedEvent = LiveEvent<ChallengeOption?>()
}
