/*
 * Shows a consent challenge whose title, body and button texts come from the parcelable Config.
 * Taps on agree or decline are reported to metrics and forwarded to a view model, whose consented
 * and declined events end the challenge as passed or failed. Progress and interaction-enabled
 * state drive the spinner and buttons, and a non-null error opens a cancelable dialog.
 */
package com.intuit.spc.authorization.ui.challenge.consent

import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.annotation.StringRes
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.databinding.FragmentChallengeConsentBinding
import com.intuit.spc.authorization.handshake.internal.http.requests.ConsentType
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment

import kotlinx.parcelize.Parcelize

class ConsentChallengeFragment : BaseChallengeFragment<ConsentChallengeFragment.Config>() {

    /**
     * The four string fields hold resource IDs, which onViewCreated resolves with getString.
     */
    @Parcelize
    data class Config(
        val consentType: ConsentType,
        val consentId: String,
        @StringRes val titleResId: Int,
        @StringRes val messageResId: Int,
        @StringRes val agreeResId: Int,
        @StringRes val declineResId: Int,
        val sendPostAuthChallengesHeader: Boolean
    ) : Parcelable

    companion object {

        /**
         * The config is set right after construction. viewModel and metricsContext read
         * fragmentConfig lazily, so neither may be touched before this assignment.
         */
        fun newInstance(config: Config): ConsentChallengeFragment {
            return ConsentChallengeFragment().also { it.fragmentConfig = config }
        }
    }

    /**
     * Lazy, so it is first built in onCreate, once fragmentConfig is set. The factory arguments
     * only take effect when ViewModelProvider creates a new instance rather than returning the
     * stored one.
     */
    private val viewModel: ConsentChallengeViewModel by lazy {
        ViewModelProvider(
            this,
            ConsentChallengeViewModelFactory(
                authorizationClient.httpClientInternal,
                fragmentConfig.consentType,
                fragmentConfig.sendPostAuthChallengesHeader,
                metricsContext
            )
        ).get(ConsentChallengeViewModel::class.java)
    }

    override val fragmentLayout: Int = R.layout.fragment_challenge_consent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These observers use the fragment itself as owner rather than viewLifecycleOwner, so they
        // are not tied to the view and survive its destruction and re-creation.
        viewModel.consented.observe(this) { notifyChallengePassed() }

        viewModel.declined.observe(this) { notifyChallengeFailed() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = FragmentChallengeConsentBinding.bind(view)

        binding.titleTextView.text = getString(fragmentConfig.titleResId)

        binding.bodyTextView.text = getString(fragmentConfig.messageResId)

        binding.agreeButton.text = getString(fragmentConfig.agreeResId)
        binding.declineTextView.text = getString(fragmentConfig.declineResId)

        binding.agreeButton.setOnClickListener {
            metricsContext.broadcastTap("Agree Button")
            viewModel.agree()
        }

        binding.declineTextView.setOnClickListener {
            metricsContext.broadcastTap("Decline Button")
            viewModel.decline()
        }

        viewModel.isInProgress().observe(viewLifecycleOwner) { inProgress ->
            binding.progressBar.isVisible = inProgress
            // While a request runs, the agree button is removed from the layout (isGone), not just
            // disabled, and the spinner takes its place.
            binding.agreeButton.isGone = inProgress
        }
        viewModel.isInteractionEnabled().observe(viewLifecycleOwner) { interactionEnabled ->
            binding.agreeButton.isEnabled = interactionEnabled
            binding.declineTextView.isEnabled = interactionEnabled
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            error?.let {
                // Passes viewModel::clearError as the dialog's callback.
                showCancelableDialog(
                    getString(R.string.default_error),
                    it.localizedMessage,
                    viewModel::clearError
                )
            }
        }
    }

    /**
     * Lazy, so declaring it after viewModel is harmless. On a duplicate key, the consent ID added
     * here overrides the base attributes, since the right-hand map of + wins.
     */
    private val metricsContext by lazy {
        MetricsContext(
            screenId = MetricsScreenId.COLLECT_CONSENT.value,
            offerComboName = authorizationClient.offeringId,
            additionalAttributes = additionalScreenAttributes + mapOf(
                MetricsAttributeName.CONSENT_ID to fragmentConfig.consentId
            )
        )
    }
}
