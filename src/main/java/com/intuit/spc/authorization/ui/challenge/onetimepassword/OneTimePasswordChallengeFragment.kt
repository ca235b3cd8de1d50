package com.intuit.spc.authorization.ui.challenge.onetimepassword

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.mfa.data.ConfirmationCodeEntryType
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.ConfirmationSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.ConfirmationVerifier
import kotlinx.parcelize.Parcelize

/**
 * Asks the user to confirm a phone number with a one-time code. This build sends no code: the
 * screen names the number and offers the secondary button, which skips the challenge.
 */
open class OneTimePasswordChallengeFragment : BaseChallengeFragment<OneTimePasswordChallengeFragment.Config>() {

    @Parcelize
    data class Config(
        val confirmationSender: ConfirmationSender,
        val confirmationVerifier: ConfirmationVerifier,
        val editBehaviour: EditBehaviour,
        @StringRes val secondaryButtonText: Int
    ) : Parcelable

    companion object {
        fun newInstance(config: Config) = OneTimePasswordChallengeFragment().also {
            it.fragmentConfig = config
        }
    }

    val metricsContext by lazy { MetricsContext("One Time Password", offeringId) }

    /** Added to the screen-loaded metric. */
    open val additionalMetricsAttributesOnView: Map<MetricsAttributeName, String> = emptyMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_one_time_password_challenge, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        metricsContext.broadcastScreenLoaded(additionalScreenAttributes + additionalMetricsAttributesOnView)
        val destination = fragmentConfig.confirmationSender.destination
        view.findViewById<TextView>(R.id.one_time_password_destination).text = destination
        view.findViewById<Button>(R.id.one_time_password_secondary_button).apply {
            setText(fragmentConfig.secondaryButtonText)
            setOnClickListener { notifyChallengeSkipped(destination) }
        }
    }

    /** Shows the entry of a [codeLength]-digit code for [confirmationCodeEntryType]. */
    open fun addCodeEntryFragment(confirmationCodeEntryType: ConfirmationCodeEntryType, codeLength: Int, shouldDelaySkip: Boolean) {
        requireView().findViewById<TextView>(R.id.one_time_password_destination).text =
            confirmationCodeEntryType.getDisplayValue(requireContext())
    }
}
