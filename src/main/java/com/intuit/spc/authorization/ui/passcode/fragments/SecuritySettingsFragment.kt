/*
 * A settings screen that asks for a local fingerprint confirmation when first created and leaves
 * the screen if that confirmation fails or is cancelled; it then lets the user switch FIDO
 * authenticators on or off and pick a lock duration. The authenticator switches are the root
 * layout's direct children. Turning one on or off sets a busy flag, makes every switch untouchable
 * and starts registration or deregistration. Each registration and deregistration result callback
 * goes through one method that clears the flag, re-enables the switches and resyncs them and the
 * spinner from the client. Spinner positions are used as indexes into the LockDuration enum.
 */
package com.intuit.spc.authorization.ui.passcode.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.spc.authorization.handshake.DeregistrationCompletionHandler
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.ui.async.reobserve
import com.intuit.spc.authorization.ui.fingerprint.LocalFingerprintDialogFragment
import com.intuit.spc.authorization.ui.passcode.FidoRegistrationChallengeFragment
import com.intuit.spc.authorization.util.FidoUtil

/**
 * Displays the security settings screen: confirms the fingerprint first if possible, lets FIDO authenticators be
 * turned on or off, and configures the lock timeout setting if necessary.
 */
internal open class SecuritySettingsFragment : FidoRegistrationChallengeFragment(),
        LocalFingerprintDialogFragment.FingerprintAuthenticationCallback, DeregistrationCompletionHandler {

    private var localFingerprintDialog: LocalFingerprintDialogFragment? = null
    /**
     * Set while a registration or deregistration started from a switch is pending, so a resume in
     * that window does not overwrite the switches with client state that has not changed yet.
     */
    private var isSettingChangeInProgress = false

    /**
     * Requires a maximum of at least 2 minutes; with a maximum of 1 the duration row stays hidden.
     */
    private val shouldShowLockDurationSpinner: Boolean
        get() = authorizationClient!!.maxLockDurationMinutes >= 2

    override val allowAlternate = false
    override val alternateMessageId = 0

    /**
     * Fingerprint failure posts here instead of navigating directly; the observer registered in
     * onCreate performs the back navigation.
     */
    private val failLiveEvent = LiveEvent<Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The prompt runs only on first creation, not after a state restore, and only when the
        // client reports fingerprint as possible.
        if (savedInstanceState == null && authorizationClient!!.isFingerprintPossible) {
            promptForFingerprintLocal()
        }

        reobserve(failLiveEvent, this) {
            activity?.onBackPressed()
        }
    }

    private fun promptForFingerprintLocal() {
        localFingerprintDialog = LocalFingerprintDialogFragment.newInstance(R.string.fingerprint_description_confirm, true)
        // Kept in a field so onPause can cancel it; the success and failure callbacks reset it to
        // null.
        localFingerprintDialog!!.show(childFragmentManager, TAG)
    }

    override fun onFingerprintAuthenticationSuccess() {
        Logger.getInstance().logInfo("onFingerprintAuthenticationSuccess: fingerprint is " + if (authorizationClient?.isFingerprintLockingEnabled == true ) "enabled" else "disabled");
        localFingerprintDialog = null
    }

    /**
     * A cancelled prompt is handled exactly like a failed one, so the screen is left.
     */
    override fun onFingerprintAuthenticationCanceled() {
        onFingerprintAuthenticationFailure()
    }

    override fun onFingerprintAuthenticationFailure() {
        Logger.getInstance().logInfo("onFingerprintAuthenticationFailure: fingerprint is " + if (authorizationClient?.isFingerprintLockingEnabled == true ) "enabled" else "disabled");
        localFingerprintDialog = null

        failLiveEvent.postValue(Unit)
    }

    override fun onFingerprintAuthenticationUseAlternate() {
        // Not allowed
    }

    override fun onPause() {
        super.onPause()
        // After the prompt has finished the field is null and this call does nothing.
        localFingerprintDialog?.onCancel()
    }

    //region onCreateView
    private var rootView: ViewGroup? = null

    /**
     * The index range is fixed on first use, after onCreateView has set rootView. Each iteration
     * looks the children up again, and only direct children of the root that are FidoSwitchView
     * are included.
     */
    private val fidoSwitchViews: Sequence<FidoSwitchView> by lazy {
        (0 until rootView!!.childCount).asSequence().mapNotNull {
            rootView!!.getChildAt(it) as? FidoSwitchView
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_security_settings, container, false) as ViewGroup
        rootView = view
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        configureUnsupportedTextView()
        configureLockDurationSpinner()
    }

    private fun configureUnsupportedTextView() {
        // The notice appears only when the OS is at or below KitKat and fingerprint is also
        // unavailable.
        if (!isScreenLockSupported && !authorizationClient!!.isFingerprintPossible) {
            view!!.findViewById<TextView>(R.id.unsupportedTextView).visibility = View.VISIBLE
        }
    }

    private fun configureLockDurationSpinner() {
        val allLockDurationOptions = resources.getStringArray(R.array.lock_duration_options)
        // The client's maximum is given in minutes and the filter takes seconds, so a 5-minute
        // maximum becomes 300.
        val lockDurationOptions = FidoUtil.filterLockDurationOptions(allLockDurationOptions, authorizationClient!!.maxLockDurationMinutes * 60)
        val lockDurationSpinnerAdapter =
                ArrayAdapter<String>(activity!!, R.layout.spinner_security_settings, R.id.spinnerItemTextView,
                        lockDurationOptions)
        view!!.findViewById<Spinner>(R.id.lockDurationSpinner).adapter = lockDurationSpinnerAdapter
        view!!.findViewById<Spinner>(R.id.lockDurationSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, l: Long) {
                Logger.getInstance().logDebug("lockDurationSpinner::onItemSelected(pos=$pos, id=$l)")
                // The position indexes LockDuration.values() directly, so the filtered options
                // must keep the enum's order starting from its first constant.
                authorizationClient?.setLockDuration(AuthorizationClientInternal.LockDuration.values()[pos]);
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                Logger.getInstance().logDebug("lockDurationSpinner::onNothingSelected")
                // With no selection, the duration falls back to IMMEDIATE.
                authorizationClient?.setLockDuration(AuthorizationClientInternal.LockDuration.IMMEDIATE);
            }
        }
        // The second option becomes the initial choice when there is more than one.
        // updateLockDurationSpinner later selects the stored duration whenever the row is visible.
        if (lockDurationSpinnerAdapter.count > 1)
            view!!.findViewById<Spinner>(R.id.lockDurationSpinner).setSelection(1)
    }
    //endregion

    private fun fidoDeregistrationAsync(authenticatorType: FidoAuthenticatorType) {
        authorizationClient!!.fidoDeregistrationAsync(activity, authenticatorType, this)
    }

    override fun onResume() {
        super.onResume()

        MetricsEventBroadcaster.broadcastEvent(
                "pageView",
                mapOf(
                        "event.screen_id" to "Application Lock Settings",
                        "event.event_category" to "page",
                        "event.properties.fido" to "true"
                ),
                authorizationClient!!.offeringId
        )

        // Switch handlers are reattached on every resume, using the current client.
        configureFidoSwitchViews()

        // While a change is pending, the switches keep the state the user set; enableAndUpdateView
        // resyncs them once the operation ends.
        if (!isSettingChangeInProgress) {
            syncFidoSwitchViews()
        }

        updateLockDurationSpinner()
    }

    private fun configureFidoSwitchViews() {
        authorizationClient?.let { authorizationClient ->
            fidoSwitchViews.forEach {
                it.configure(authorizationClient)
                // Both handlers lock every switch until one of the completion callbacks below
                // unlocks them.
                it.onAuthenticatorEnabled = { authorizedAuthenticator: FidoAuthenticatorType ->
                    isSettingChangeInProgress = true
                    setFidoSwitchViewsTouchable(false)
                    fidoRegistrationAsync(authorizedAuthenticator)
                }
                it.onAuthenticatorDisabled = { authorizedAuthenticator: FidoAuthenticatorType ->
                    isSettingChangeInProgress = true
                    setFidoSwitchViewsTouchable(false)
                    fidoDeregistrationAsync(authorizedAuthenticator)
                }
            }
        }
    }

    private fun syncFidoSwitchViews() {
        authorizationClient?.let { authorizationClient ->
            fidoSwitchViews.forEach {
                it.sync(authorizationClient)
            }
        }
    }

    private fun setFidoSwitchViewsTouchable(isTouchable: Boolean) {
        fidoSwitchViews.forEach {
            it.isTouchable = isTouchable
        }
    }

    private fun updateLockDurationSpinner() {
        authorizationClient?.let { authorizationClient ->
            val isAppLockingEnabled = authorizationClient.isFingerprintLockingEnabled || authorizationClient.isScreenLockingEnabled
            // The row is shown only when all three hold: a maximum of at least 2 minutes,
            // fingerprint or screen locking enabled, and lock timeout enabled.
            if (shouldShowLockDurationSpinner && isAppLockingEnabled && authorizationClient.isLockTimeoutEnabled) {
                val lockDuration = authorizationClient.lockDuration.ordinal
                // A stored ordinal beyond the filtered list falls back to position 0. For example,
                // ordinal 4 with 3 options selects 0.
                view!!.findViewById<Spinner>(R.id.lockDurationSpinner).setSelection(if (lockDuration < view!!.findViewById<Spinner>(R.id.lockDurationSpinner).count) lockDuration else 0)
                view!!.findViewById<LinearLayout>(R.id.lockDurationSettingLayout).visibility = View.VISIBLE
            } else {
                view!!.findViewById<LinearLayout>(R.id.lockDurationSettingLayout).visibility = View.GONE
            }
        }
    }

    override fun deregistrationCompleted(authenticatorType: FidoAuthenticatorType) {
        enableAndUpdateView()
    }

    override fun deregistrationFailed(ex: Exception, authenticatorType: FidoAuthenticatorType) {
        enableAndUpdateView()
    }

    override fun deregistrationCancelled() {
        enableAndUpdateView()
    }

    override fun onRegistrationSuccess() {
        enableAndUpdateView()
    }

    override fun onRegistrationFailure() {
        enableAndUpdateView()
    }

    /**
     * The flag is cleared before syncing so that a later resume also resyncs. This runs for
     * success, failure and cancellation alike.
     */
    private fun enableAndUpdateView() {
        isSettingChangeInProgress = false
        setFidoSwitchViewsTouchable(true)
        syncFidoSwitchViews()
        updateLockDurationSpinner()
    }

    override fun onAttach(context: Context) {
        // A ClassCastException while attaching is swallowed
        try {
            super.onAttach(context)
        } catch (e: ClassCastException) {
            // ignored
        }
    }

    companion object {
        /**
         * True on API level 20 and above, because KITKAT is API level 19.
         */
        val isScreenLockSupported = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
    }

}
