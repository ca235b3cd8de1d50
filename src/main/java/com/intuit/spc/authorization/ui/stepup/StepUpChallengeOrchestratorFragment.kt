/*
 * Hosts a step-up flow by placing a single EvaluateAuth sub-challenge in step-up mode, then
 * turning that sub-challenge's outcome into a local broadcast and an activity result. The Config
 * is set through newInstance and is read once, in onCreate. A fragment-scoped ViewModel flag makes
 * sure the sub-challenge is added only once. Pass or fail both send a broadcast and then finish
 * the activity.
 */
package com.intuit.spc.authorization.ui.stepup

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.ViewModelProvider

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.data.UpdatePasswordFlow
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Policy
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.evaluateauth.EvaluateAuthChallengeFragment
import com.intuit.spc.authorization.ui.challenge.evaluateauth.EvaluateAuthContext

import kotlinx.parcelize.Parcelize

internal class StepUpChallengeOrchestratorFragment: BaseChallengeWithSubChallengesFragment<StepUpChallengeOrchestratorFragment.Config>() {
    /**
     * Parcelable, so the base fragment can hold it as its config type; either field may be null.
     */
    @Parcelize
    data class Config(val targetAal: Int?, val policyNames: List<String>?) : Parcelable


    companion object {
        fun newInstance(config: Config): StepUpChallengeOrchestratorFragment {
            val fragment = StepUpChallengeOrchestratorFragment()
            fragment.fragmentConfig = config
            return fragment
        }
    }

    /**
     * Scoped to this fragment, so the instance, and its flag, outlive a configuration change that
     * recreates the fragment.
     */
    private val stepUpChallengeOrchestratorModel: StepUpChallengeOrchestratorModel by lazy {
        ViewModelProvider(this).get(StepUpChallengeOrchestratorModel::class.java)
    }

    override val initialChallengeLayout = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this flag, recreating the fragment, for example on rotation, would add a second
        // EvaluateAuth sub-challenge on top of the one the fragment manager restores.
        if (!stepUpChallengeOrchestratorModel.didStartInitialChallenge) {
            stepUpChallengeOrchestratorModel.didStartInitialChallenge = true

            authorizationClientActivityInteraction.dismissKeyboard()

            val targetAal = fragmentConfig.targetAal
            val policyNames = fragmentConfig.policyNames

            // Each policy name becomes Policy(name, null), so ["a", "b"] turns into [Policy("a",
            // null), Policy("b", null)], while a null list stays null.
            addSubChallengeFragment(EvaluateAuthChallengeFragment.newInstance(
                EvaluateAuthChallengeFragment.Config(
                    targetAal,
                    policyNames?.map { Policy(it, null) },
                    UpdatePasswordFlow.STEP_UP,
                    EvaluateAuthContext.STEP_UP,
                    null,
                    null,
                    null,
                    R.string.step_up_license_privacy
                )
            ))
        }
    }

    override fun onSubChallengePassed(challengeType: AuthChallenge?) {
        // The broadcast goes out before the activity finishes, so listeners learn of the success
        // even though the screen is closing.
        authorizationClientActivityInteraction.sendLocalBroadcast(Intent("ACTION_ON_STEP_UP_SUCCESS"))

        finishActivityWithResult(true)
    }

    override fun onSubChallengeFailed() {
        authorizationClientActivityInteraction.sendLocalBroadcast(Intent("ACTION_ON_STEP_UP_CANCEL"))

        finishActivityWithResult(false)
    }

    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {
        // Only logs; it sets no result and does not finish the activity, so the flow stays open.
        Logger.getInstance().logError("onSubChallengeAdditionalChallengeRequired called in StepUpChallengeOrchestratorFragment!")
    }

    private fun finishActivityWithResult(result: Boolean) {
        // Result code 1 is used for both outcomes; callers tell success from cancel only by the
        // boolean STEP_UP_RESULT extra. If the fragment is already detached, activity is null and
        // neither the result nor finish happens.
        activity?.setResult(1,
            Intent().apply { putExtra("STEP_UP_RESULT", result) }
        )

        activity?.finish()
    }
}
