package com.intuit.spc.authorization.ui.challenge

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.annotation.LayoutRes
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge

/**
 * A challenge made of sub-challenges: it shows its own layout ([initialChallengeLayout], 0 for
 * none) and, over it, one sub-challenge fragment at a time, whose outcome it hears through that
 * fragment's [ChallengeResultModel].
 */
abstract class BaseChallengeWithSubChallengesFragment<out T : Parcelable> : BaseChallengeFragment<T>() {

    @get:LayoutRes
    abstract val initialChallengeLayout: Int

    /** The view inflated from [initialChallengeLayout], while this fragment has a view. */
    var initialChallengeView: View? = null
        private set

    private var subChallengeShown = false

    private val currentSubChallenge: BaseChallengeFragment<*>?
        get() = childFragmentManager.findFragmentById(R.id.sub_challenge_container) as? BaseChallengeFragment<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate, which re-attaches the sub-challenges of a recreated fragment.
        childFragmentManager.addFragmentOnAttachListener { _, child ->
            (child as? BaseChallengeFragment<*>)?.let { observeSubChallenge(it) }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(inflater.context)
        if (initialChallengeLayout != 0) {
            initialChallengeView = inflater.inflate(initialChallengeLayout, root, false).also { root.addView(it) }
            if (subChallengeShown || currentSubChallenge != null) initialChallengeView?.visibility = View.GONE
        }
        root.addView(FrameLayout(inflater.context).apply { id = R.id.sub_challenge_container })
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        initialChallengeView = null
    }

    /** Shows [fragment] in place of the current sub-challenge. */
    fun addSubChallengeFragment(fragment: BaseChallengeFragment<*>) {
        subChallengeShown = true
        initialChallengeView?.visibility = View.GONE
        childFragmentManager.beginTransaction().replace(R.id.sub_challenge_container, fragment).commit()
    }

    /** Takes the current sub-challenge away, showing this fragment's own layout again. */
    fun removeSubChallengeFragment() {
        currentSubChallenge?.let { childFragmentManager.beginTransaction().remove(it).commitNow() }
        subChallengeShown = false
        initialChallengeView?.visibility = View.VISIBLE
    }

    /** Back goes to the sub-challenge shown, if any. */
    override fun backButtonClicked(backButton: ImageButton?) {
        currentSubChallenge?.backButtonClicked(backButton) ?: super.backButtonClicked(backButton)
    }

    private fun observeSubChallenge(subChallenge: BaseChallengeFragment<*>) = with(subChallenge.challengeResultModel) {
        challengePassedEvent.observe(this@BaseChallengeWithSubChallengesFragment) { onSubChallengePassed(challengeTypeCompleted.value) }
        challengeSkippedEvent.observe(this@BaseChallengeWithSubChallengesFragment) { onSubChallengeSkipped(it) }
        challengeFailedEvent.observe(this@BaseChallengeWithSubChallengesFragment) { onSubChallengeFailed() }
        challengeFlowAbortedEvent.observe(this@BaseChallengeWithSubChallengesFragment) { onSubChallengeFailed() }
        additionalChallengeRequiredEvent.observe(this@BaseChallengeWithSubChallengesFragment) { onSubChallengeAdditionalChallengeRequired(it) }
    }

    abstract fun onSubChallengePassed(challengeType: AuthChallenge?)

    abstract fun onSubChallengeFailed()

    abstract fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge)

    /** A sub-challenge the user chose to skip counts as passed unless a subclass says otherwise. */
    open fun onSubChallengeSkipped(data: String?) = onSubChallengePassed(null)
}
