/*
 * Keeps one switch per authenticator the device supports in step with the auth client's enabled
 * flags. Turning a switch on adds a FidoRegFragment child, and turning it off starts a coroutine
 * deregistration. Either path ends in settingChangeEnded, which clears the in-progress flag and
 * calls sync to redraw the switches and the lock-duration spinner from the client. Child results
 * arrive through their view models' fidoCompleted, observed in onAttachFragment.
 * SecuritySettingsViewModel holds the biometric confirmation, the in-progress flag and the pending
 * error message across recreation.
 */
package com.intuit.iip.fido.android.settings

import android.app.KeyguardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.applicationFidoClient
import com.intuit.iip.fido.android.auth.LocalBiometricAuthFragment
import com.intuit.iip.fido.android.reg.FidoRegFragment
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.biometric.isBiometricAuthSupported
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import kotlinx.coroutines.launch

/**
 * The app-lock settings a host app places (SecuritySettingsFragmentFactory): a switch per FIDO
 * authenticator the device offers, which registers it or removes it, and the lock duration while
 * one is on. With biometric unlock on, the user first confirms on the device; backing out leaves.
 */
class SecuritySettingsFragment : Fragment() {
    private val viewModel: SecuritySettingsViewModel by viewModels()
    private val authClient by defaultAuthClient()
    private val fidoClient by applicationFidoClient()
    private val dialogWrapper by lazy { DialogWrapper(requireContext()) }
    /**
     * Filled in onViewCreated with only the authenticators the device supports; sync and the
     * listeners walk just these.
     */
    private val switches = mutableMapOf<FidoAuthenticatorType, CompoundButton>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The child fragment manager restores the child itself after recreation, so only a fresh
        // creation adds one, and not once the user has confirmed.
        if (savedInstanceState == null && authClient.isBiometricLockingEnabledInternal && !viewModel.completedBiometric) {
            childFragmentManager.beginTransaction()
                .add(LocalBiometricAuthFragment.newInstance(MetricsScreenId.APPLICATION_UNLOCK), null)
                .commit()
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        when (childFragment) {
            is LocalBiometricAuthFragment -> childFragment.viewModel.fidoCompleted.observe(this) { result ->
                viewModel.completedBiometric = result is FidoResult.Success
                // Any result other than Success, Cancel included, leaves the screen.
                if (!viewModel.completedBiometric) activity?.onBackPressed()
            }
            is FidoRegFragment -> childFragment.viewModel.fidoCompleted.observe(this) { result ->
                if (result is FidoResult.Failure) viewModel.errorMessage.value = result.throwable.localizedMessage
                // The finished child is dropped; each later change adds a new FidoRegFragment.
                childFragmentManager.beginTransaction().remove(childFragment).commit()
                settingChangeEnded()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_fido_security_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        if (context.isBiometricAuthSupported()) switches[FidoAuthenticatorType.BIOMETRIC] = view.findViewById(R.id.biometric_switch)
        // Screen lock is offered only when KeyguardManager reports the device as secure.
        if (context.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true) {
            switches[FidoAuthenticatorType.SCREEN_LOCK] = view.findViewById(R.id.screen_lock_switch)
        }
        // With no supported authenticator, the unsupported text shows instead of the switches.
        view.findViewById<View>(R.id.unsupported_text_view).visibility = if (switches.isEmpty()) View.VISIBLE else View.GONE
        switches.forEach { (type, switch) ->
            switch.visibility = View.VISIBLE
            switch.setOnCheckedChangeListener { _, checked ->
                if (viewModel.isSettingChangeInProgress || checked == isEnabled(type)) return@setOnCheckedChangeListener
                viewModel.isSettingChangeInProgress = true
                if (checked) register(type) else deregister(type)
            }
        }
        configureLockDurationSpinner(view.findViewById(R.id.lock_duration_spinner))
        viewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            if (message != null) dialogWrapper.showCancelableDialog(getString(R.string.default_error), message) { viewModel.errorDismissed() }
        }
        sync()
    }

    /**
     * Reads the client's live flags, so sync and the switch listener compare against stored state.
     */
    private fun isEnabled(type: FidoAuthenticatorType) = when (type) {
        FidoAuthenticatorType.BIOMETRIC -> authClient.isBiometricLockingEnabledInternal
        FidoAuthenticatorType.SCREEN_LOCK -> authClient.isScreenLockingEnabledInternal
    }

    private fun register(type: FidoAuthenticatorType) {
        childFragmentManager.beginTransaction().add(FidoRegFragment.newInstance(type), null).commit()
    }

    /**
     * The enabled flag is cleared whatever the deregistration result; a failure also shows its
     * message.
     */
    private fun deregister(type: FidoAuthenticatorType) = lifecycleScope.launch {
        val result = fidoClient.deregister(type)
        if (result is FidoResult.Failure) viewModel.errorMessage.value = result.throwable.localizedMessage
        authClient.secureDataInternal.transactionBlocking {
            when (type) {
                FidoAuthenticatorType.BIOMETRIC -> isFidoBiometricEnabled = false
                FidoAuthenticatorType.SCREEN_LOCK -> isFidoScreenLockEnabled = false
            }
        }
        settingChangeEnded()
    }

    private fun settingChangeEnded() {
        viewModel.isSettingChangeInProgress = false
        // The change can finish after the view is destroyed, and sync needs the view.
        if (view != null) sync()
    }

    /** The options up to the longest the session policy allows; a position is a LockDuration's ordinal. */
    private fun configureLockDurationSpinner(spinner: Spinner) {
        // Example: a maximum of 5 minutes keeps only the options whose LockDuration lasts at most
        // 300 seconds.
        val maxSeconds = authClient.maxLockDurationMinutesInternal * 60
        // The string array must list one label per LockDuration, in ordinal order. Filtering keeps
        // that order, and onItemSelected reads position n as ordinal n.
        val options = resources.getStringArray(R.array.lock_duration_options)
            .filterIndexed { index, _ -> AuthorizationClientInternal.LockDuration.values()[index].seconds <= maxSeconds }
        spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, options)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                authClient.lockDurationInternal = AuthorizationClientInternal.LockDuration.values()[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    private fun sync() {
        val view = requireView()
        switches.forEach { (type, switch) -> switch.isChecked = isEnabled(type) }
        val isLocking = authClient.isBiometricLockingEnabledInternal || authClient.isScreenLockingEnabledInternal
        view.findViewById<View>(R.id.lock_duration_setting_layout).visibility =
            if (isLocking && authClient.maxLockDurationMinutesInternal >= 2) View.VISIBLE else View.GONE
        val spinner = view.findViewById<Spinner>(R.id.lock_duration_spinner)
        // With no stored duration, the spinner shows TWO_MINUTES. An ordinal past the filtered
        // options, such as ordinal 4 with 3 options left, falls back to position 0.
        val selected = authClient.lockDurationInternal?.ordinal ?: AuthorizationClientInternal.LockDuration.TWO_MINUTES.ordinal
        spinner.setSelection(if (selected < spinner.count) selected else 0)
    }
}
