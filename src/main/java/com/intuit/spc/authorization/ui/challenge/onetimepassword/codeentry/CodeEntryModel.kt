package com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry

import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ViewModel for the one-time password code entry.
 */
class CodeEntryModel : CoroutineScopeViewModel() {

    /**
     * Current [CodeEntryStatus] of the code input.
     */
    val codeEntryStatus = MutableLiveData<CodeEntryStatus>()

    /**
     * A [LiveEvent] storing the entered code upon code completion. The corresponding Observer will be
     * notified and should use the code.
     */
    val onCodeEntered = LiveEvent<String>()

    /**
     * A [LiveEvent] that the corresponding Observer will be notified of when the code is skipped.
     */
    val onSkip = LiveEvent<String>()

    /**
     * A [LiveEvent] that the corresponding Observer will be notified of when the code is edited.
     */
    val onEdit = LiveEvent<Unit>()

    /**
     * A [LiveEvent] that the corresponding Observer will be notified of when help is requested.
     */
    val onHelp = LiveEvent<Unit>()

    /**
     * [LiveData] for autofill
     *
     */
    val codeAutoFillLiveData = MutableLiveData<String>()

    val isHelpLinkEnabled = MutableLiveData<Boolean>()
    val isSkipLinkEnabled = MutableLiveData<Boolean>()

    private var helpLinkTimerJob: Job? = null

    private var skipLinkTimerJob: Job? = null

    var wasHelpLinkTimerStarted = false

    var wasSkipLinkTimerStarted = false

    companion object {

        /**
         * 10 * 1000L = 10,000 ms, half the 20,000 ms skip delay, so when both timers start
         * together help appears 10 s before skip.
         */
        private const val MILLIS_UNTIL_HELP_LINK_IS_DISPLAYED = 10 * 1000L

        private const val MILLIS_UNTIL_SKIP_IS_DISPLAYED = 20 * 1000L
    }

    /**
     * Starts a [MILLIS_UNTIL_HELP_LINK_IS_DISPLAYED] millisecond timer for the help link,
     * flagging [isHelpLinkEnabled] when it completes.
     */
    fun startHelpLinkTimer() {
        // Cancelling the previous job first keeps one timer alive; otherwise a restart would leave
        // the earlier job posting true on its own schedule.
        helpLinkTimerJob?.cancel()
        helpLinkTimerJob = launch {
            delay(MILLIS_UNTIL_HELP_LINK_IS_DISPLAYED)
            // postValue rather than setValue, so the update is valid whichever thread the scope's
            // dispatcher runs on.
            isHelpLinkEnabled.postValue(true)
        }
    }

    /**
     * Only stops a pending timer; an isHelpLinkEnabled already posted true stays true.
     */
    fun cancelHelpLinkTimer() {
        helpLinkTimerJob?.cancel()
    }

    /**
     * Starts a [MILLIS_UNTIL_SKIP_IS_DISPLAYED] millisecond timer for the skip link,
     * flagging [isSkipLinkEnabled] when it completes.
     */
    fun startSkipLinkTimer() {
        cancelSkipLinkTimer()
        skipLinkTimerJob = launch {
            delay(MILLIS_UNTIL_SKIP_IS_DISPLAYED)
            isSkipLinkEnabled.postValue(true)
        }
    }

    fun cancelSkipLinkTimer() {
        skipLinkTimerJob?.cancel()
    }
}
