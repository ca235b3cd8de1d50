/*
 * Checks the account password in VerifyPasswordChallengeModel and routes the outcome. Success
 * passes the PASSWORD challenge, a required update pushes UpdatePasswordChallengeFragment as a
 * sub-challenge, and a failure shows a message. The onSubChallenge overrides forward that
 * sub-challenge's result to this fragment's host unchanged.
 */
package com.intuit.spc.authorization.ui.challenge.verifypassword

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.data.UpdatePasswordFlow
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.updatepassword.UpdatePasswordChallengeFragment
import kotlinx.parcelize.Parcelize

/**
 * Asks for the account's password (a PASSWORD challenge) and has [VerifyPasswordChallengeModel] check it; a password
 * that must then be updated goes on to [UpdatePasswordChallengeFragment], a refused one shows the server's message.
 */
class VerifyPasswordChallengeFragment : BaseChallengeWithSubChallengesFragment<VerifyPasswordChallengeFragment.Config>() {

    /**
     * updatePasswordFlow is passed on to the update-password step when one is needed.
     */
    @Parcelize
    class Config(val updatePasswordFlow: UpdatePasswordFlow) : Parcelable

    companion object {
        fun newInstance(config: Config) = VerifyPasswordChallengeFragment().apply { fragmentConfig = config }
    }

    /**
     * Fragment-scoped model. The observer in onCreate and the click handler in onViewCreated share
     * this instance.
     */
    private val model by lazy { ViewModelProvider(this).get(VerifyPasswordChallengeModel::class.java) }

    override val initialChallengeLayout = R.layout.fragment_verify_password_challenge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed in onCreate with the fragment as owner, so results arrive whether or not the
        // initial view is currently shown.
        model.onVerifyPasswordComplete.observe(this) { result ->
            when (result) {
                is AsyncResult.Success -> when (val outcome = result.value) {
                    VerifyPasswordResult.Success -> notifyChallengePassed(AuthChallenge.PASSWORD)
                    is VerifyPasswordResult.PasswordUpdateRequired -> addSubChallengeFragment(UpdatePasswordChallengeFragment.newInstance(
                        UpdatePasswordChallengeFragment.Config(fragmentConfig.updatePasswordFlow, outcome.currentPassword, null, false, null, null)))
                }
                is AsyncResult.Failure -> showMessage(result.error.message ?: getString(R.string.unexpected_error_try_again))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.verify_password_button).setOnClickListener {
            val password = view.findViewById<EditText>(R.id.verify_password_password).text.toString()
            // The validity flag is stored on the model before the call; an empty password skips
            // verification.
            model.isPasswordValid = password.isNotEmpty()
            if (model.isPasswordValid) model.verifyPasswordAsync(authorizationClient, password)
        }
    }

    private fun showMessage(message: String) {
        // When initialChallengeView is null, the message is silently dropped.
        initialChallengeView?.findViewById<TextView>(R.id.verify_password_message)?.apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    /**
     * Passes on the type that the sub-challenge reports, not PASSWORD.
     */
    override fun onSubChallengePassed(challengeType: AuthChallenge?) = notifyChallengePassed(challengeType)

    override fun onSubChallengeFailed() = notifyChallengeFailed()

    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) =
        notifyAdditionalChallengeRequired(additionalChallenge)
}
