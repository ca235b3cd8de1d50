package com.intuit.iip.fido.android.auth

import android.app.Activity
import android.app.KeyguardManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.intuit.iip.common.requireSerializableArg
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.FidoOperationViewModel
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsScreenId

/**
 * Headless: the user confirms who they are on this device alone, with no FIDO server: the device's
 * own credential screen (its biometric or its screen lock, as the device offers). A device with no
 * screen lock set fails; backing out of the screen cancels. The result comes as [viewModel]'s
 * fidoCompleted.
 */
class LocalBiometricAuthFragment : Fragment() {
    val viewModel: FidoOperationViewModel by viewModels()
    private val screenId: MetricsScreenId by requireSerializableArg(ARG_SCREEN_ID)

    private val confirmCredential = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        viewModel.complete(if (result.resultCode == Activity.RESULT_OK) FidoResult.Success else FidoResult.Cancel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.fidoCompleted.observe(this) { result ->
            if (result is FidoResult.Failure) FidoAuthFragment.reportFailure(this, screenId, result)
        }
        if (savedInstanceState != null) return
        val keyguardManager = requireContext().getSystemService(KeyguardManager::class.java)
        val intent = keyguardManager?.createConfirmDeviceCredentialIntent(getString(R.string.unlock_app_title), null)
        if (intent == null) {
            viewModel.complete(FidoResult.Failure(IllegalStateException(getString(R.string.no_screen_lock_set))))
        } else {
            viewModel.promptListener.onPromptShown()
            confirmCredential.launch(intent)
        }
    }

    companion object {
        private const val ARG_SCREEN_ID = "ARG_SCREEN_ID"

        @JvmStatic
        fun newInstance(screenId: MetricsScreenId) = LocalBiometricAuthFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_SCREEN_ID, screenId) }
        }
    }
}
