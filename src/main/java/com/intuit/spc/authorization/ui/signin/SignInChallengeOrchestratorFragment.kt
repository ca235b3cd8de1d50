/*
 * Chooses and hosts the first sub-challenge of a sign-in, then reacts to how that sub-challenge
 * ends. onCreate looks at the config's initial challenge options and hands one sub-challenge
 * fragment to addSubChallengeFragment. A flag kept in a ViewModel makes this happen once per
 * fragment rather than on every recreation. The onSubChallenge overrides handle the outcomes: a
 * pass starts the contact-info status check with the config's scopes and country codes, and a
 * failure reports it and pops the parent back stack. A request for post-auth challenges swaps the
 * current sub-challenge for an evaluate-auth one.
 */
package com.intuit.spc.authorization.ui.signin

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import com.intuit.iip.common.util.safePopParentBackStack
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.data.UpdatePasswordFlow
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.challengeoptionslist.ChallengeOptionsListFragment
import com.intuit.spc.authorization.ui.challenge.evaluateauth.EvaluateAuthChallengeFragment
import com.intuit.spc.authorization.ui.challenge.evaluateauth.EvaluateAuthContext
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.SignInChallengeCodeVerifier
import com.intuit.spc.authorization.ui.challenge.selectaccount.SelectAccountChallengeFragment
import com.intuit.spc.authorization.ui.challenge.updatepassword.UpdatePasswordChallengeFragment
import kotlinx.parcelize.Parcelize

internal class SignInChallengeOrchestratorFragment :
    BaseChallengeWithSubChallengesFragment<SignInChallengeOrchestratorFragment.Config>() {

    /**
     * Null scopes or country codes are turned into empty lists when the contact-info check starts.
     */
    @Parcelize
    data class Config(
        val initialChallengeOptions: List<ChallengeOption>,
        val scopes: List<String>?,
        val defaultPhoneNumberCountryCodes: List<String>?,
    ) : Parcelable

    /**
     * Fetched lazily from a ViewModelProvider scoped to this fragment; a ViewModel outlives
     * configuration changes, so didStartInitialChallenge keeps its value while onCreate runs again
     * on recreation.
     */
    private val signInChallengeOrchestratorModel by lazy {
        ViewModelProvider(this).get(SignInChallengeOrchestratorModel::class.java)
    }

    override val initialChallengeLayout: Int = 0

    companion object {
        fun newInstance(config: Config): SignInChallengeOrchestratorFragment =
            SignInChallengeOrchestratorFragment().apply {
                fragmentConfig = config
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flag is set before any work, so a recreated fragment does not add the initial
        // sub-challenge a second time.
        if (!signInChallengeOrchestratorModel.didStartInitialChallenge) {
            signInChallengeOrchestratorModel.didStartInitialChallenge = true

            Logger.getInstance().logInfo("SignInChallengeOrchestratorFragment: Starting initial challenge")

            authorizationClientActivityInteraction.dismissKeyboard()

            val challengeOptions = fragmentConfig.initialChallengeOptions

            // The first matching branch wins, so the order sets priority: post-auth, then password
            // reset, then account selection. For example, options holding both PASSWORD_RESET and
            // SELECT_ACCOUNT yield the update-password fragment, and an empty list, or one with
            // none of the three types, falls to the options list.
            val initialSubChallengeFragment = when {
                challengeOptions.any { it.type == AuthChallenge.POST_AUTH_CHALLENGES } -> {
                    EvaluateAuthChallengeFragment.newInstance(
                        EvaluateAuthChallengeFragment.Config(
                            authorizationClient.targetAAL,
                            null,
                            UpdatePasswordFlow.SIGN_IN,
                            EvaluateAuthContext.SIGN_IN,
                            null,
                            null,
                            null,
                            null
                        )
                    )
                }
                challengeOptions.any { it.type == AuthChallenge.PASSWORD_RESET } -> {
                    UpdatePasswordChallengeFragment.newInstance(
                        UpdatePasswordChallengeFragment.Config(
                            UpdatePasswordFlow.SIGN_IN,
                            null,
                            null,
                            false,
                            null,
                            null
                        )
                    )
                }
                challengeOptions.any { it.type == AuthChallenge.SELECT_ACCOUNT } -> {
                    SelectAccountChallengeFragment.newInstance(null)
                }
                else -> {
                    ChallengeOptionsListFragment.newInstance(
                        ChallengeOptionsListFragment.Config(
                            fragmentConfig.initialChallengeOptions,
                            SignInChallengeCodeVerifier(false),
                            null,
                            false,
                            true,
                            null,
                            null
                        )
                    )
                }
            }

            addSubChallengeFragment(initialSubChallengeFragment)
        }
    }

    /**
     * challengeType is not read, so every pass leads to the same contact-info check.
     */
    override fun onSubChallengePassed(challengeType: AuthChallenge?) {
        Logger.getInstance().logInfo("SignInChallengeOrchestratorFragment: Sub challenge passed")

        startCheckContactInfoStatusAsyncBackgroundTaskFragment(
            fragmentConfig.scopes.toArrayList(),
            fragmentConfig.defaultPhoneNumberCountryCodes.toArrayList()
        )
    }

    /**
     * Always returns a new ArrayList: null gives an empty one, and otherwise the elements are
     * copied, e.g. listOf("a") becomes a separate ArrayList ["a"], so the config's list is not the
     * one passed on.
     */
    private fun <T> List<T>?.toArrayList(): ArrayList<T> {
        return if (this == null) ArrayList() else ArrayList(this)
    }

    override fun onSubChallengeFailed() {
        Logger.getInstance().logInfo("SignInChallengeOrchestratorFragment: Sub challenge failed")

        // The failure is reported before the parent back stack is popped.
        notifyChallengeFailed()

        safePopParentBackStack()
    }

    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {
        Logger.getInstance().logInfo("SignInChallengeOrchestratorFragment: Additional challenge required by sub challenge")

        // The sub-challenge that asked for more is removed before any replacement is added.
        removeSubChallengeFragment()

        // Only PostAuthChallenges is matched; it builds the same evaluate-auth config as the
        // post-auth branch in onCreate.
        when (additionalChallenge) {
            is AdditionalChallenge.PostAuthChallenges -> {
                addSubChallengeFragment(
                    EvaluateAuthChallengeFragment.newInstance(
                        EvaluateAuthChallengeFragment.Config(
                            authorizationClient.targetAAL,
                            null,
                            UpdatePasswordFlow.SIGN_IN,
                            EvaluateAuthContext.SIGN_IN,
                            null,
                            null,
                            null,
                            null
                        )
                    )
                )
            }
        }
    }

}
