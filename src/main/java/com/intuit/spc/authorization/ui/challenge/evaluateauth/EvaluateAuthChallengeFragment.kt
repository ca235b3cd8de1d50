/*
 * Runs the evaluate-auth loop. evaluate() sends the stored access token and the current auth
 * context id. It then either exchanges the returned code for tokens, or saves the server's new
 * auth context id and shows one sub-challenge. When that sub-challenge passes or asks for more, it
 * is removed and evaluate() runs again under the saved context id. The loop repeats until a code
 * comes back or a step fails. The evaluating flag is saved with instance state so that a request
 * cut off by recreation is sent again.
 */
package com.intuit.spc.authorization.ui.challenge.evaluateauth

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.data.UpdatePasswordFlow
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Policy
import com.intuit.spc.authorization.handshake.internal.http.requests.ConsentType
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.challengeoptionslist.ChallengeOptionsListFragment
import com.intuit.spc.authorization.ui.challenge.collectcontactinfo.CollectContactInfoChallengeFragment
import com.intuit.spc.authorization.ui.challenge.consent.ConsentChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.SignInChallengeCodeVerifier
import com.intuit.spc.authorization.ui.challenge.updatepassword.UpdatePasswordChallengeFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

/**
 * Asks the access server (evaluate_auth) whether the signed-in user meets the target assurance and
 * policies. A pass trades the code it gives for the user's new tokens and passes this challenge; a
 * challenge runs as a sub-challenge, after which the server is asked again; a refusal fails it.
 */
internal class EvaluateAuthChallengeFragment : BaseChallengeWithSubChallengesFragment<EvaluateAuthChallengeFragment.Config>() {

    /**
     * targetAal and policies go into the request. updatePasswordFlow is passed to a password-reset
     * sub-challenge.
     */
    @Parcelize
    data class Config(
        val targetAal: Int?,
        val policies: List<Policy>?,
        val updatePasswordFlow: UpdatePasswordFlow,
        val evaluateAuthContext: EvaluateAuthContext,
        val titleOverride: String?,
        val subtitleOverride: String?,
        val captchaToken: String?,
        @StringRes val legalTextResId: Int?
    ) : Parcelable

    companion object {
        fun newInstance(config: Config) = EvaluateAuthChallengeFragment().apply { fragmentConfig = config }

        private const val KEY_EVALUATING = "evaluate_auth_in_flight"
    }

    override val initialChallengeLayout = R.layout.fragment_evaluate_auth

    /**
     * True only while an evaluate() coroutine runs; the finally block always resets it.
     */
    private var evaluating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Evaluates on first creation, or after recreation if a request was running when state was
        // saved, since its coroutine ended with the old lifecycle scope. Otherwise the
        // sub-challenge on screen is restored by the child fragment manager and nothing is sent.
        if (savedInstanceState == null || savedInstanceState.getBoolean(KEY_EVALUATING)) evaluate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_EVALUATING, evaluating)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentConfig.titleOverride?.let { view.findViewById<TextView>(R.id.evaluate_auth_message).text = it }
    }

    /**
     * Runs in the fragment's lifecycle scope, so destroying the fragment cancels the request.
     */
    private fun evaluate() = lifecycleScope.launch {
        evaluating = true
        val httpClient = authorizationClient.httpClientInternal
        try {
            // Sends the target level as text (or null), the policies, the client id and scopes for
            // the code, a bearer header built from the stored access token, and any auth context
            // id kept from an earlier round.
            val response = httpClient.accessService.evaluateAuth(
                AccessService.EvaluateAuthRequest(
                    fragmentConfig.targetAal?.toString(),
                    fragmentConfig.policies,
                    OAuth2CodeRequest(clientId = httpClient.authProvider.clientId, scopes = httpClient.authProvider.scopes?.toTypedArray())
                ),
                "Bearer " + authorizationClient.secureDataInternal.accessToken,
                httpClient.authProvider.getAuthContextId()
            ).await()
            val code = response.oAuth2CodeResponse?.authorizationCode
            // A code means the user now meets the target, so the loop ends here.
            if (code != null) {
                // Clears the context so a later evaluation starts without it.
                httpClient.authProvider.setAuthContextId(null)
                authorizationClient.storeAccessAndRefreshTokensInternal(httpClient.requestAccessTokenWithAuthorizationCode(code), false)
                notifyChallengePassed(AuthChallenge.POST_AUTH_CHALLENGES)
            } else {
                // Saves the server's context so the evaluate() that follows the sub-challenge
                // continues the same evaluation.
                httpClient.authProvider.setAuthContextId(response.authContextId)
                // An empty or null challenge list ends in challenge()'s failure branch.
                challenge(response.challenges.orEmpty())
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.getInstance().logError("EvaluateAuthChallengeFragment: ${e.message}")
            // The view may already be gone, so the UI updates are null-safe; the failure is still
            // reported.
            view?.findViewById<ProgressBar>(R.id.evaluate_auth_progress)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.evaluate_auth_message)?.text = e.message ?: getString(R.string.unexpected_error_try_again)
            notifyChallengeFailed()
        } finally {
            evaluating = false
        }
    }

    /** Runs the sub-challenge for the first of [challenges] this screen knows. */
    private fun challenge(challenges: List<ChallengeOption>) {
        // The priority comes from this order, not from the server's order: password reset, then
        // any code option, then the consent, then contact collection. For example, [EMAIL_OTP,
        // PASSWORD_RESET] runs the password reset.
        val subChallenge: BaseChallengeFragment<*> = when {
            challenges.any { it.type == AuthChallenge.PASSWORD_RESET } -> UpdatePasswordChallengeFragment.newInstance(
                UpdatePasswordChallengeFragment.Config(fragmentConfig.updatePasswordFlow, null, null, false, null, null)
            )
            // Hands over the whole list, not just the code options, with no preselection, no
            // cancel, and auto-select on, so a single runnable option starts at once.
            challenges.any { ChallengeOptionsListFragment.codeChannel(it) != null } -> ChallengeOptionsListFragment.newInstance(
                ChallengeOptionsListFragment.Config(challenges, SignInChallengeCodeVerifier(false), null, false, true, null, null)
            )
            challenges.any { it.type == AuthChallenge.CONSENT_7216_TY18 } -> ConsentChallengeFragment.newInstance(
                ConsentChallengeFragment.Config(ConsentType.CONSENT_7216_TY18, AuthChallenge.CONSENT_7216_TY18.name, R.string.consent_7216_title,
                    R.string.consent_7216_message, R.string.consent_agree, R.string.consent_decline, true)
            )
            // Hands over the first option whose type is in collectedTypes.
            challenges.any { it.type in CollectContactInfoChallengeFragment.collectedTypes } -> CollectContactInfoChallengeFragment.newInstance(
                CollectContactInfoChallengeFragment.Config(challenges.first { it.type in CollectContactInfoChallengeFragment.collectedTypes })
            )
            else -> return notifyChallengeFailed()
        }
        addSubChallengeFragment(subChallenge)
    }

    override fun onSubChallengePassed(challengeType: AuthChallenge?) {
        // Brings this screen's own layout back while the server is asked again.
        removeSubChallengeFragment()
        evaluate()
    }

    override fun onSubChallengeFailed() = notifyChallengeFailed()

    /**
     * Treated like a pass: the sub-challenge is removed and the server is asked again.
     */
    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) = onSubChallengePassed(null)
}
