/*
 * Shows the options this screen can run as table rows and runs the one picked as a sub-challenge
 * in the base class's container. The option list is rebuilt on each read from
 * Config.challengeOptions, keeping only options that subChallengeFor can build a fragment for.
 * Auto-selection, the table rows and the choice between failing and going back to the list all
 * read that same filtered list. A pick is reported to the host before its fragment replaces the
 * list, and the sub-challenge's outcome returns through the base class's onSubChallenge*
 * callbacks.
 */
package com.intuit.spc.authorization.ui.challenge.challengeoptionslist

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TableLayout
import android.widget.TextView
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.data.UpdatePasswordFlow
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.mfa.data.getSingleConfirmationTypeFromChallengeOption
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.identityproofing.IdentityProofingChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.EditBehaviour
import com.intuit.spc.authorization.ui.challenge.onetimepassword.OneTimePasswordChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.ConfirmationSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.ConfirmationVerifier
import com.intuit.spc.authorization.ui.challenge.verifypassword.VerifyPasswordChallengeFragment
import com.intuit.spc.authorization.ui.common.view.challengelist.widget.ConfirmationTypeMultiLineTableRow
import kotlinx.parcelize.Parcelize

/**
 * Lists the ways the user can answer a challenge (one row each: a code by text, call or e-mail, the
 * password, identity questions, …)
 * and runs the one chosen as a sub-challenge; with one way only and [Config.autoSelectSingleOption],
 * that one starts at once. A way that fails or is skipped brings the list back; with one way only it
 * fails this challenge.
 */
class ChallengeOptionsListFragment : BaseChallengeWithSubChallengesFragment<ChallengeOptionsListFragment.Config>() {

    /**
     * Parcelable because the base class's type parameter requires it. selectedChallengeOption,
     * when set, is run at first creation and takes priority over autoSelectSingleOption.
     */
    @Parcelize
    data class Config(
        val challengeOptions: List<ChallengeOption>,
        val confirmationVerifier: ConfirmationVerifier,
        val selectedChallengeOption: ChallengeOption?,
        val showCancel: Boolean,
        val autoSelectSingleOption: Boolean,
        val titleOverride: String?,
        val subtitleOverride: String?
    ) : Parcelable

    companion object {
        fun newInstance(config: Config) = ChallengeOptionsListFragment().apply { fragmentConfig = config }

        /** The code channel of an option that a one-time password answers, or null. */
        fun codeChannel(option: ChallengeOption): BaseMFATransaction.ChallengeType? = when (option.type) {
            AuthChallenge.SMS_OTP -> BaseMFATransaction.ChallengeType.SMS
            AuthChallenge.VOICE_OTP -> BaseMFATransaction.ChallengeType.VOICE
            AuthChallenge.EMAIL_OTP -> BaseMFATransaction.ChallengeType.EMAIL
            else -> null
        }
    }

    /**
     * Holds the option table; the base class hides it while a sub-challenge is shown.
     */
    override val initialChallengeLayout = R.layout.fragment_challenge_options_list

    /** The options this screen can run. */
    private val options: List<ChallengeOption> get() = fragmentConfig.challengeOptions.filter { subChallengeFor(it) != null }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on a fresh start. After recreation, the child fragment manager restores the
        // sub-challenge chosen earlier, and selecting again would replace it with a new, restarted
        // instance.
        if (savedInstanceState == null) {
            // An explicit selection wins even when autoSelectSingleOption is false. Otherwise an
            // option is picked only when exactly one can run and auto-select is on. For example,
            // with [SMS_OTP, PASSWORD] and no selection, singleOrNull gives null and the list
            // stays up. A selected option with no sub-challenge is only reported.
            val selected = fragmentConfig.selectedChallengeOption
                ?: options.singleOrNull()?.takeIf { fragmentConfig.autoSelectSingleOption }
            selected?.let { select(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentConfig.titleOverride?.let { view.findViewById<TextView>(R.id.challenge_options_title).text = it }
        val table = view.findViewById<TableLayout>(R.id.challenge_options_table)
        for (option in options) {
            // Options without a confirmation type get no row, yet they still count in options.size
            // when a failure is handled.
            val confirmationType = getSingleConfirmationTypeFromChallengeOption(option, requireContext()) ?: continue
            table.addView(ConfirmationTypeMultiLineTableRow(requireContext(), confirmationType).apply {
                isClickable = true
                setOnClickListener { select(option) }
            })
        }
    }

    /**
     * Reports the choice first, then builds a new fragment. Picking the same way again after going
     * back restarts it from scratch.
     */
    private fun select(option: ChallengeOption) {
        notifyChallengeSelected(option)
        subChallengeFor(option)?.let { addSubChallengeFragment(it) }
    }

    /**
     * Returns null for any type this screen can't run. The options property calls this just to
     * filter, building and dropping fragments, so it must not have side effects.
     */
    private fun subChallengeFor(option: ChallengeOption): BaseChallengeFragment<*>? {
        when (option.type) {
            AuthChallenge.PASSWORD -> return VerifyPasswordChallengeFragment.newInstance(VerifyPasswordChallengeFragment.Config(UpdatePasswordFlow.SIGN_IN))
            AuthChallenge.IDENTITY_PROOFING -> return IdentityProofingChallengeFragment.newInstance()
            else -> {}
        }
        // A code option uses its value as the fixed destination, or an empty string when the value
        // is null. The verifier comes from Config.
        val channel = codeChannel(option) ?: return null
        return OneTimePasswordChallengeFragment.newInstance(
            OneTimePasswordChallengeFragment.Config(
                ConfirmationSender(option.value.orEmpty(), channel),
                fragmentConfig.confirmationVerifier,
                EditBehaviour.NotEditable,
                R.string.challenge_try_another_way
            )
        )
    }

    override fun onSubChallengePassed(challengeType: AuthChallenge?) = notifyChallengePassed(challengeType)

    /**
     * With more than one runnable option the list comes back so another way can be tried; with one
     * or none, this challenge fails. For example, with [SMS_OTP, VOICE_OTP], a failed SMS code
     * shows the list again.
     */
    override fun onSubChallengeFailed() = if (options.size > 1) removeSubChallengeFragment() else notifyChallengeFailed()

    /**
     * Treats a skip as a failure of that way, replacing the base class's rule that a skip counts
     * as a pass.
     */
    override fun onSubChallengeSkipped(data: String?) = onSubChallengeFailed()

    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) =
        notifyAdditionalChallengeRequired(additionalChallenge)
}
