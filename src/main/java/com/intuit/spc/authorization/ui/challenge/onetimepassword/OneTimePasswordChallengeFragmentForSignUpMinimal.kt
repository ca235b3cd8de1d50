/*
 * A sign-up variant of the one-time-password challenge fragment that adds a MINIMAL flag to view
 * metrics and asks for confirmation before skipping. When the code-entry fragment is added, the
 * entry's display value is stored in a view model. Back then opens a dialog whose Yes path passes
 * that stored value to notifyChallengeSkipped, which records a tap metric before delegating
 * upward.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword

import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.mfa.data.ConfirmationCodeEntryType

class OneTimePasswordChallengeFragmentForSignUpMinimal : OneTimePasswordChallengeFragment() {
    companion object {
        fun newInstance(
            config: Config,
        ) = OneTimePasswordChallengeFragmentForSignUpMinimal().also {
            it.fragmentConfig = config
        }
    }

    /**
     * Scoped to this fragment through viewModels(), so the stored number outlives recreation but
     * not the fragment.
     */
    private val oneTimePasswordChallengeForSignUpMinimalModel: OneTimePasswordChallengeForSignUpMinimalModel by viewModels()

    override val additionalMetricsAttributesOnView: Map<MetricsAttributeName, String> =
        mapOf(MetricsAttributeName.MINIMAL to true.toString())

    override fun backButtonClicked(backButton: ImageButton?) {
        AlertDialog.Builder(requireContext()).setMessage(R.string.want_to_use_email_password_instead)
            .setPositiveButton(R.string.yes) { _, _ ->
                notifyChallengeSkipped(oneTimePasswordChallengeForSignUpMinimalModel.phoneNumber)
            }.setNegativeButton(R.string.continue_with_phone) { dialogInterface, _ ->
                metricsContext.broadcastTap("Cancel Skip Button")
                // This only closes the dialog; super.backButtonClicked is never called, so no back
                // navigation happens.
                dialogInterface.dismiss()
            }.show()
    }

    override fun addCodeEntryFragment(
        confirmationCodeEntryType: ConfirmationCodeEntryType,
        codeLength: Int,
        shouldDelaySkip: Boolean
    ) {
        // The caller's shouldDelaySkip is ignored; true is always passed up.
        super.addCodeEntryFragment(confirmationCodeEntryType, codeLength, true)
        oneTimePasswordChallengeForSignUpMinimalModel.phoneNumber =
            confirmationCodeEntryType.getDisplayValue(requireContext())
    }

    override fun notifyChallengeSkipped(data: String?) {
        metricsContext.broadcastTap("Use Email and Password Instead Button")
        super.notifyChallengeSkipped(data)
    }
}
