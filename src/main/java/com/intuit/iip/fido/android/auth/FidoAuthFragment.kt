/*
 * Runs the FIDO authentication through FidoOperationViewModel.start and watches its fidoCompleted
 * to close the progress dialog and report failures. Arguments are set only by newInstance, and the
 * delegated properties read them back by the same keys. The view model outlives recreation, and
 * LiveData hands its latest value to each new observer. A recreated fragment therefore observes
 * again and still gets the result, without authenticating a second time.
 */
package com.intuit.iip.fido.android.auth

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.booleanArg
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.common.requireSerializableArg
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.FidoOperationViewModel
import com.intuit.iip.fido.android.applicationFidoClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.analytics.MetricsScreenId

/**
 * Headless: authenticates the user with the application's FIDO client for [FidoAuthenticatorType].
 * Unless hideBiometricPrompt, a progress dialog shows until the authenticator answers. The result
 * comes as [viewModel]'s fidoCompleted.
 */
class FidoAuthFragment : Fragment() {
    /**
     * Public so the parent can observe the result; it is scoped to this fragment, so it survives
     * configuration changes.
     */
    val viewModel: FidoOperationViewModel by viewModels()
    private val fidoClient by applicationFidoClient()
    private val authenticatorType: FidoAuthenticatorType by requireSerializableArg(ARG_AUTHENTICATOR_TYPE)
    private val screenId: MetricsScreenId by requireSerializableArg(ARG_SCREEN_ID)
    private val hideBiometricPrompt by booleanArg(ARG_HIDE_BIOMETRIC_PROMPT, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegates are read here into locals, so the operation lambda that the view model
        // keeps running holds plain values instead of reaching back through this fragment.
        val client = fidoClient
        val type = authenticatorType
        val dialogWrapper = DialogWrapper(requireContext())
        // Only a first creation shows the dialog, so a recreated fragment shows none while the
        // result is still pending.
        if (!hideBiometricPrompt && savedInstanceState == null) dialogWrapper.showProgressDialog(R.string.signing_in)
        viewModel.fidoCompleted.observe(this) { result ->
            dialogWrapper.dismissProgressDialog()
            // Success and Cancel only close the dialog; only a Failure is sent to metrics.
            if (result is FidoResult.Failure) reportFailure(this, screenId, result)
        }
        viewModel.start { promptListener -> client.authenticate(type, promptListener) }
    }

    companion object {
        /** A failed authentication is a sign-in failure of the screen that asked for it. */
        internal fun reportFailure(fragment: Fragment, screenId: MetricsScreenId, result: FidoResult.Failure) =
            MetricsContext(screenId.value, fragment.defaultAuthClient().value.offeringId)
                .broadcastError(MetricsEventName.SIGN_IN_FAILURE, fragment.javaClass.`package`?.name, result.throwable)


        private const val ARG_AUTHENTICATOR_TYPE = "ARG_AUTHENTICATOR_TYPE"
        private const val ARG_SCREEN_ID = "ARG_SCREEN_ID"
        private const val ARG_HIDE_BIOMETRIC_PROMPT = "ARG_HIDE_BIOMETRIC_PROMPT"

        @JvmStatic
        fun newInstance(authenticatorType: FidoAuthenticatorType, screenId: MetricsScreenId, hideBiometricPrompt: Boolean) =
            FidoAuthFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_AUTHENTICATOR_TYPE, authenticatorType)
                    putSerializable(ARG_SCREEN_ID, screenId)
                    putBoolean(ARG_HIDE_BIOMETRIC_PROMPT, hideBiometricPrompt)
                }
            }
    }
}
