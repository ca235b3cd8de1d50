package com.intuit.spc.authorization.ui.challenge

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.annotation.MainThread
import androidx.lifecycle.ViewModelProvider
import com.intuit.iip.common.DialogWrapper
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.ui.async.AsyncTaskFragment

/**
 * Base class for all challenge sub-flow fragments.
 */
abstract class BaseChallengeFragment<out T: Parcelable>: AsyncTaskFragment<T>() {

    /**
     * Scoped to this fragment, so the model lives as long as this fragment's ViewModelStore. It is
     * created on first access.
     */
    val challengeResultModel: ChallengeResultModel by lazy {
        ViewModelProvider(this).get(ChallengeResultModel::class.java)
    }

    /**
     * Recomputed on every read. Empty when the parent fragment does not implement
     * ChallengeAnalyticsProvider or returns null.
     */
    val additionalScreenAttributes: Map<MetricsAttributeName, String>
        get() = ((parentFragment as? ChallengeAnalyticsProvider)?.provideAdditionalScreenAttributes()) ?: emptyMap()

    /** The layout the screen inflates, or 0 for a screen that makes its own view. */
    protected open val fragmentLayout: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (fragmentLayout != 0) inflater.inflate(fragmentLayout, container, false) else super.onCreateView(inflater, container, savedInstanceState)

    /** Shows [title] and [message] in a dialog; [onDismiss] runs when it is dismissed. */
    fun showCancelableDialog(title: String?, message: String?, onDismiss: (() -> Unit)? = null) =
        DialogWrapper(requireContext()).showCancelableDialog(title, message, onDismiss)

    private val dialogWrapper by lazy { DialogWrapper(requireContext()) }

    /** Shows a progress dialog that only [dismissProgressDialog] closes. */
    fun showProgressDialog() = dialogWrapper.showProgressDialog()

    fun dismissProgressDialog() = dialogWrapper.dismissProgressDialog()

    /**
     * Back is reported as a failure, not as a skip or abort.
     */
    override fun backButtonClicked(backButton: ImageButton?) {
        notifyChallengeFailed()
    }

    /**
     * Notifies the challenge sub-flow that the current challenge was skipped.
     */
    @MainThread
    protected open fun notifyChallengeSkipped(data: String?) {
        challengeResultModel.challengeSkippedEvent.value = data
    }

    /**
     * Notifies the challenge sub-flow that the current challenge has been completed successfully.
     * The [challengeType] parameter is optional but should be set if possible.
     */
    @MainThread
    fun notifyChallengePassed(challengeType: AuthChallenge? = null) {
        // The completed type is set before the passed event, so an observer reacting to the event
        // already sees the type.
        challengeResultModel.apply {
            this.challengeTypeCompleted.value = challengeType
            this.challengePassedEvent.value = Unit
        }
    }

    /**
     * Notifies the challenge sub-flow that the current challenge has failed.
     */
    @MainThread
    fun notifyChallengeFailed() {
        challengeResultModel.challengeFailedEvent.value = Unit
    }

    /**
     * Notifies the challenge sub-flow that the current challenge flow should be aborted.
     */
    @MainThread
    protected fun notifyChallengeFlowAborted() {
        challengeResultModel.challengeFlowAbortedEvent.value = Unit
    }

    /**
     * Notifies the challenge sub-flow that an additional, post-authentication challenge has been requested.
     */
    @MainThread
    fun notifyAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {
        challengeResultModel.additionalChallengeRequiredEvent.value = additionalChallenge
    }

    /**
     * Notifies the challenge sub-flow that the current challenge option has been changed.
     */
    @MainThread
    protected fun notifyChallengeSelected(challenge: ChallengeOption?) {
        challengeResultModel.challengeSelectedEvent.value = challenge
    }
}
