/*
 * Suggests turning on biometric sign-in, with the text and icon chosen from the device's default
 * biometric type. The main button adds a FidoRegFragment as a child, and onAttachFragment watches
 * its fidoCompleted result: success finishes the flow, while failure or cancel removes the child
 * and leaves this screen up. The arguments from newInstance hold the flow type and sign-up info.
 * They decide whether finish goes to the signed-up or signed-in path, and whether the secondary
 * button and back button offer email and password instead. On first creation the screen sends a
 * load metric with a count kept in activity preferences and stores the prompt time in secure data.
 */
package com.intuit.iip.fido.android

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.intuit.iip.common.util.CommonUtil
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.reg.FidoRegFragment
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.biometric.BiometricType
import com.intuit.spc.authorization.biometric.defaultBiometricType
import com.intuit.spc.authorization.biometric.supportedBiometricTypes
import com.intuit.spc.authorization.databinding.FragmentChallengeSuggestFidoBinding
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.security.addBiometricPromptedDateTime
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.BaseFlowConfiguration
import com.intuit.spc.authorization.ui.SignUpSignInInfoObject
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration
import java.util.Date

class FidoSuggestBiometricFragment : BaseAuthorizationClientActivityFragment() {

    /**
     * This is null when the no-argument newInstance was used or the argument is of another type,
     * and then finish takes the signed-in path.
     */
    private val flowType by lazy {
        arguments?.getSerializable(ARG_FLOW_TYPE) as? BaseFlowConfiguration.FlowType
    }

    /**
     * When this is null, isRequiredForMinimal is false and the MINIMAL metric attribute is sent as
     * "false".
     */
    private val signUpInfoObject by lazy {
        arguments?.getSerializable(ARG_SIGN_UP_SIGN_IN_INFO_OBJECT) as? SignUpSignInInfoObject
    }

    /**
     * This is built on first use from the client's offering id, and it adds a FIDO attribute set
     * to "true" to the events sent through it.
     */
    private val metricsContext by lazy {
        with(authorizationClient) {
            MetricsContext(
                MetricsScreenId.SUGGEST_BIOMETRIC.value,
                offeringId,
                mapOf(
                    MetricsAttributeName.FIDO to true.toString()
                )
            )
        }
    }

    /**
     * This is true only when the testing flag is set and the sign-up flow type is MINIMAL. It
     * switches the secondary button and the back button from finishing to offering email and
     * password instead.
     */
    private val isRequiredForMinimal by lazy {
        authorizationClient.testingConfiguration.requireFidoBiometricForMinimalSignUp
                && signUpInfoObject?.signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL
    }


    companion object {

        private const val ARG_FLOW_TYPE = "ARG_FLOW_TYPE"
        private const val ARG_SIGN_UP_SIGN_IN_INFO_OBJECT = "ARG_SIGN_UP_SIGN_IN_INFO_OBJECT"

        /**
         * No arguments bundle is set, so flowType and signUpInfoObject both resolve to null.
         */
        @JvmStatic
        fun newInstance(): FidoSuggestBiometricFragment {
            return FidoSuggestBiometricFragment()
        }

        @JvmStatic
        fun newInstance(
            flowType: BaseFlowConfiguration.FlowType,
            signUpInfoObject: SignUpSignInInfoObject
        ) =
            FidoSuggestBiometricFragment().apply {
                // Both values are stored as Serializable so that the lazy properties above can
                // read them back with the same keys.
                arguments = Bundle().apply {
                    putSerializable(ARG_FLOW_TYPE, flowType)
                    putSerializable(ARG_SIGN_UP_SIGN_IN_INFO_OBJECT, signUpInfoObject)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is null only on first creation, so recreating the fragment does not
        // count a second load or record a second prompt time.
        if (savedInstanceState == null) {
            metricsContext.broadcastScreenLoaded(
                mapOf<MetricsAttributeName, String>(
                    MetricsAttributeName.VIEW_LOAD_COUNT to determineNumberOfTimesThisViewWasLoaded().toString(),
                    MetricsAttributeName.MINIMAL to (signUpInfoObject?.signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL).toString(),
                    MetricsAttributeName.SUPPORTED_BIOMETRIC_TYPES to context.supportedBiometricTypes
                )
            )
            // This stores the current date as the time biometrics were suggested.
            authorizationClient.secureDataInternal.transactionAsync {
                addBiometricPromptedDateTime(Date())
            }
        }
    }

    /**
     * Increments and stores the load count of this screen in the activity preferences.
     * Returns 0 when there is no activity.
     */
    private fun determineNumberOfTimesThisViewWasLoaded(): Int {
        // The key is the screen id value followed by " Load Count". If 2 is stored, 3 is written
        // and returned. Without an activity nothing is stored and 0 is returned.
        val key = MetricsScreenId.SUGGEST_BIOMETRIC.value + " Load Count"
        var loadCount = 0
        activity?.getPreferences(Context.MODE_PRIVATE)?.let { preferences ->
            loadCount = preferences.getInt(key, 0) + 1
            val editor = preferences.edit()
            editor.putInt(key, loadCount)
            // commit writes synchronously, so the new count is saved before the metric that
            // reports it is sent.
            editor.commit()
        }
        return loadCount
    }

    /**
     * This also runs for a FidoRegFragment that is restored as a child after recreation, so its
     * result is still observed. Because this fragment is the lifecycle owner, the observer ends
     * when this fragment is destroyed.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is FidoRegFragment) {
            childFragment.viewModel.fidoCompleted.observe(this, Observer { result ->
                when (result) {
                    is FidoResult.Success -> {
                        // A maximum lock of 1 minute gives IMMEDIATE, and 2 or more gives
                        // TWO_MINUTES. The same threshold hides the inactivity text in
                        // onViewCreated.
                        authorizationClient.lockDurationInternal = if (authorizationClient.maxLockDurationMinutesInternal < 2) {
                            AuthorizationClientInternal.LockDuration.IMMEDIATE
                        } else {
                            AuthorizationClientInternal.LockDuration.TWO_MINUTES
                        }
                        finish()
                    }
                    is FidoResult.Failure -> {
                        metricsContext.broadcastError(
                            MetricsEventName.BIOMETRIC_REGISTRATION_ERROR,
                            MetricsEventBroadcaster.getErrorDomain(javaClass.`package`),
                            result.throwable
                        )
                        // Removing the failed child lets the user tap the button again, which adds
                        // a fresh registration fragment.
                        childFragmentManager.beginTransaction()
                            .remove(childFragment)
                            .commit()
                    }
                    is FidoResult.Cancel -> {
                        childFragmentManager.beginTransaction()
                            .remove(childFragment)
                            .commit()
                    }
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_challenge_suggest_fido, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewBinding = FragmentChallengeSuggestFidoBinding.bind(view)
        // The when covers all three types. UNKNOWN uses generic biometric strings but reuses the
        // fingerprint icon.
        when (requireContext().defaultBiometricType) {
            BiometricType.FINGERPRINT -> {
                viewBinding.protectTheAppTextView.setText(R.string.allow_sign_in_with_fingerprint)
                viewBinding.useBiometricButton.setText(R.string.use_fingerprint)
                viewBinding.inactivityTextView.setText(R.string.we_will_require_your_fingerprint)
                viewBinding.biometricIcon.setImageResource(R.drawable.ic_fingerprint)
            }
            BiometricType.FACE -> {
                viewBinding.protectTheAppTextView.setText(R.string.allow_sign_in_with_face)
                viewBinding.useBiometricButton.setText(R.string.use_face)
                viewBinding.inactivityTextView.setText(R.string.we_will_require_your_face)
                viewBinding.biometricIcon.setImageResource(R.drawable.ic_face_unlock)
            }
            BiometricType.UNKNOWN -> {
                viewBinding.protectTheAppTextView.setText(R.string.allow_sign_in_with_biometric)
                viewBinding.useBiometricButton.setText(R.string.use_biometric)
                viewBinding.inactivityTextView.setText(R.string.we_will_require_your_biometric)
                viewBinding.biometricIcon.setImageResource(R.drawable.ic_fingerprint)
            }
        }
        viewBinding.useBiometricButton.setOnClickListener {
            metricsContext.broadcastTap(
                "Use Biometric Button",
                mapOf(
                    MetricsAttributeName.SUPPORTED_BIOMETRIC_TYPES to context.supportedBiometricTypes
                )
            )
            // The child is added with no container and a null tag, so it places no view in this
            // layout. Its result reaches this screen only through the observer set in
            // onAttachFragment.
            childFragmentManager.beginTransaction()
                .add(FidoRegFragment.newInstance(FidoAuthenticatorType.BIOMETRIC), null)
                .commit()
        }


        configureSecondaryButton(viewBinding)
        // INVISIBLE hides the inactivity text but keeps its space in the layout.
        if (authorizationClient.maxLockDurationMinutesInternal < 2) {
            viewBinding.inactivityTextView.visibility = View.INVISIBLE
        }
    }

    /**
     * The label and the click action both depend on isRequiredForMinimal, so they always match.
     */
    private fun configureSecondaryButton(viewBinding: FragmentChallengeSuggestFidoBinding) {
        viewBinding.maybeLaterTextView.text =
            if (isRequiredForMinimal) getString(R.string.fido_registration_suggestion_prompt_progressive_profile_secondary_button_text)
            else getString(R.string.maybe_later)
        viewBinding.maybeLaterTextView.setOnClickListener {
            if (isRequiredForMinimal) {
                metricsContext.broadcastTap("Use Email and Password Instead Button")
                // This leaves the biometric offer and goes on to user update instead of finishing
                // the flow.
                CommonUtil.proceedToUserUpdate(authorizationClientActivityInteraction, true)
            } else {
                metricsContext.broadcastTap("Maybe Later Button")
                finish()
            }
        }
    }

    /**
     * When biometrics are required for minimal sign-up, back asks for confirmation instead of
     * leaving. Yes goes to user update, and the negative button, labelled for the biometric type,
     * only closes the dialog and keeps this screen.
     */
    override fun backButtonClicked(backButton: ImageButton?) {
        if (isRequiredForMinimal) {
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.want_to_use_email_password_instead)
                .setPositiveButton(R.string.yes) { _, _ ->
                    metricsContext.broadcastTap("Use Email and Password Instead Button")
                    CommonUtil.proceedToUserUpdate(authorizationClientActivityInteraction, true)
                }
                .setNegativeButton(
                    when (requireContext().defaultBiometricType) {
                        BiometricType.FINGERPRINT -> R.string.continue_with_fingerprint
                        BiometricType.FACE -> R.string.continue_with_face_unlock
                        BiometricType.UNKNOWN -> R.string.continue_with_biometric_unlock
                    }
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        } else {
            finish()
        }
    }

    /**
     * The username and scopes are read from the client at call time. Only the SIGN_UP flow passes
     * signUpInfoObject on, and every other flowType, null included, goes to the signed-in path.
     */
    private fun finish() {
        val userName = authorizationClient.username
        val additionalScopes = authorizationClient.scopes
        if (flowType == BaseFlowConfiguration.FlowType.SIGN_UP) {
            CommonUtil.proceedToSignedUp(
                userName,
                additionalScopes,
                signUpInfoObject,
                authorizationClientActivityInteraction,
                this
            )
        } else {
            CommonUtil.proceedToSignedIn(
                userName,
                additionalScopes,
                authorizationClientActivityInteraction,
                this
            )
        }
    }

}
