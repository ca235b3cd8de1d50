/*
 * Starts registration through FidoOperationViewModel.start, which runs it at most once across
 * recreations. On Success, it writes the matching enabled flag into the auth client's secure data
 * inside a transaction. The parent reads the outcome from fidoCompleted, and any other result
 * leaves both flags unchanged.
 */
package com.intuit.iip.fido.android.reg

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.common.requireSerializableArg
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.FidoOperationViewModel
import com.intuit.iip.fido.android.applicationFidoClient

/**
 * Headless: registers [FidoAuthenticatorType] with the application's FIDO client and, once it is
 * registered, turns the app lock on for it. The result comes as [viewModel]'s fidoCompleted.
 */
class FidoRegFragment : Fragment() {
    val viewModel: FidoOperationViewModel by viewModels()
    private val fidoClient by applicationFidoClient()
    private val authClient by defaultAuthClient()
    private val authenticatorType: FidoAuthenticatorType by requireSerializableArg(ARG_AUTHENTICATOR_TYPE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read into locals so the lambda kept by the view model holds values, not this fragment.
        val client = fidoClient
        val secureData = authClient.secureDataInternal
        val type = authenticatorType
        viewModel.start { promptListener ->
            client.register(type, promptListener).also { result ->
                if (result is FidoResult.Success) {
                    // This runs before the result reaches fidoCompleted, so an observer already
                    // sees the flag set.
                    secureData.transactionBlocking {
                        when (type) {
                            FidoAuthenticatorType.BIOMETRIC -> isFidoBiometricEnabled = true
                            FidoAuthenticatorType.SCREEN_LOCK -> isFidoScreenLockEnabled = true
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val ARG_AUTHENTICATOR_TYPE = "ARG_AUTHENTICATOR_TYPE"

        @JvmStatic
        fun newInstance(authenticatorType: FidoAuthenticatorType) = FidoRegFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_AUTHENTICATOR_TYPE, authenticatorType) }
        }
    }
}
