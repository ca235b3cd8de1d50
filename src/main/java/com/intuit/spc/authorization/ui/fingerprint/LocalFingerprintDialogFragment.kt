/*
 * A bottom-anchored dialog fragment that runs a device fingerprint scan through
 * LocalFingerprintManagerListener and reports the outcome to its parent fragment when that parent
 * implements FingerprintAuthenticationCallback. newInstance stores a description resource and a
 * cancelable flag in the arguments. onViewCreated reads them, wires the buttons and builds the
 * listener from the application's default AuthorizationClient context. Scanning starts in onResume
 * and stops in onPause, so the scan only runs while the dialog is in the foreground. Listener
 * events lead to success, cancel, or a warning that a delayed runnable clears after
 * ERROR_TIMEOUT_MILLIS.
 */
package com.intuit.spc.authorization.ui.fingerprint

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.hardware.fingerprint.FingerprintManagerCompat

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.AuthorizationClientIntegration
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.ui.common.SaferDialogFragment
import com.intuit.spc.authorization.util.CommonUtil
import com.intuit.spc.authorization.util.ScreenOrientationLocker

/**
 * A [DialogFragment] prompting the user to authenticate with the device's fingerprint reader.
 *
 * @constructor Create a new empty [LocalFingerprintDialogFragment].
 */
internal class LocalFingerprintDialogFragment : SaferDialogFragment(),
    LocalFingerprintManagerListener.Callback {

    /**
     *  Fingerprint Authentication Callback
     *
     */
    interface FingerprintAuthenticationCallback {
        /**
         * getAllowAlternate decides whether the fallback button is shown, and
         * getAlternateMessageId supplies that button's text resource.
         */
        fun getAllowAlternate(): Boolean
        fun getAlternateMessageId(): Int
        fun onFingerprintAuthenticationSuccess()
        fun onFingerprintAuthenticationFailure()
        fun onFingerprintAuthenticationCanceled()
        fun onFingerprintAuthenticationUseAlternate()
    }

    /**
     * Locked in onCreate only on a fresh creation and unlocked in every onDestroy.
     */
    private val screenOrientationLocker = ScreenOrientationLocker()
    /**
     * Null until onViewCreated and again after onDestroy, so the safe calls in onResume and
     * onPause do nothing outside that window.
     */
    private var localFingerprintManagerListener: LocalFingerprintManagerListener? = null

    /**
     * @suppress
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment recreated from saved state skips locking; only the first creation locks the
        // orientation.
        if (savedInstanceState == null) {
            screenOrientationLocker.lock(activity)
        }
        setStyle(STYLE_NORMAL, R.style.FingerprintDialog)
    }

    /**
     * @suppress
     */
    override fun onDestroy() {
        super.onDestroy()
        screenOrientationLocker.unlock(activity)
        localFingerprintManagerListener = null
    }

    /**
     * @suppress
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fingerprint_dialog_container, container, false)

    /**
     * @suppress
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Dialog window settings are applied before super and before any argument handling.
        dialog?.apply {
            setCanceledOnTouchOutside(false)
        }
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        super.onViewCreated(view, savedInstanceState)

        // Without arguments, the cancelable flag and the layout's own description text stay
        // unchanged; getBoolean yields false when the key is absent.
        arguments?.let { bundle: Bundle ->
            isCancelable = bundle.getBoolean(ARG_DIALOG_CANCELABLE)

            // The key is present only when newInstance received a nonzero descriptionId.
            if (bundle.containsKey(ARG_DESCRIPTION)) {
                val textView = requireView().findViewById<TextView>(R.id.fingerprint_description)
                textView.setText(bundle.getInt(ARG_DESCRIPTION))
            }
        }

        requireView().findViewById<ImageView>(R.id.fingerprint_icon)
            .setImageResource(R.drawable.nnl_asm_native_fps_ic_40px)

        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            onCancel()
        }

        val callback = getAuthenticationCallback()
        // With no attached parent that implements the callback, the fallback button is hidden,
        // just as when the parent disallows it.
        if (callback != null && callback.getAllowAlternate()) {
            requireView().findViewById<Button>(R.id.fallback_button)
                .setText(callback.getAlternateMessageId())
            requireView().findViewById<Button>(R.id.fallback_button).setOnClickListener {
                // The callback is looked up again at click time, so a parent that has detached
                // since the view was created receives nothing.
                val callback = getAuthenticationCallback()
                callback?.onFingerprintAuthenticationUseAlternate()
            }
        } else {
            requireView().findViewById<Button>(R.id.fallback_button).visibility = View.INVISIBLE
        }

        //Initialize Native Fingerprint Reader Listener
        val defaultManager = getDefaultAuthorizationClient()!!
        // The application must implement AuthorizationClientIntegration, otherwise the non-null
        // assertion above throws before this line runs.
        val fingerprintManager = FingerprintManagerCompat.from(defaultManager.context)
        localFingerprintManagerListener = LocalFingerprintManagerListener(fingerprintManager)
    }

    /**
     * @suppress
     */
    override fun onResume() {
        super.onResume()
        // If the scan cannot start, the error is logged, fingerprint locking is disabled on the
        // client, a toast is shown, and onCancel dismisses the dialog and notifies the parent.
        try {
            localFingerprintManagerListener?.startListening(this@LocalFingerprintDialogFragment)
        } catch (ex: Exception) {
            Logger.getInstance().log(ex)
            getDefaultAuthorizationClient()?.disableFingerprintLocking()
            Toast.makeText(activity, R.string.fingerprint_reader_error, Toast.LENGTH_LONG).show()
            onCancel()
        }
    }

    /**
     * @suppress
     */
    override fun onPause() {
        super.onPause()
        // stopListening marks the cancel as self-initiated, so the error the manager reports for
        // it is not forwarded as a failure.
        localFingerprintManagerListener?.stopListening()
    }

    /**
     * Get [FingerprintAuthenticationCallback] instance
     *
     * @return [FingerprintAuthenticationCallback]
     */
    private fun getAuthenticationCallback(): FingerprintAuthenticationCallback? {
        var ret: FingerprintAuthenticationCallback? = null
        // Returns the parent only when it is attached and implements the interface; in every other
        // case it returns null.
        if (CommonUtil.isFragmentNotNullAndAttached(parentFragment)) {
            if (parentFragment is FingerprintAuthenticationCallback) {
                ret = parentFragment as FingerprintAuthenticationCallback
            }
        }
        return ret
    }

    /**
     * Handle dialog cancel event.
     */
    fun onCancel() {
        // Dismissing while allowing state loss lets a cancel that arrives after state was saved
        // complete without throwing, and the parent is notified afterwards.
        dismissAllowingStateLoss()
        val callback = getAuthenticationCallback()
        callback?.onFingerprintAuthenticationCanceled()
    }

    /**
     * @suppress
     */
    override fun onCancel(dialog: DialogInterface) {
        // A system-triggered cancel, such as back when isCancelable is true, takes the same path
        // as the cancel button.
        onCancel()
    }

    /**
     * Called By [LocalFingerprintManagerListener] when scan success
     */
    override fun onSuccess() {
        // The dialog closes first, then the parent is told of success.
        dismiss()
        val callback = getAuthenticationCallback()
        callback?.onFingerprintAuthenticationSuccess()
    }

    /**
     * Called By [LocalFingerprintManagerListener] when fingerprint scan not recognized
     */
    override fun onInvalidFingerprint() {
        // The listener does not cancel the scan on an unrecognized finger, so the user can retry
        // while the warning shows.
        val message = getString(R.string.nnl_asm_native_fps_not_recognized)
        showWarningMessage(message)
    }

    /**
     * Called By [LocalFingerprintManagerListener] when read error and reader returns a failure state
     */
    override fun onFailure(message: String) {
        // The message is discarded; a reader error reaches the parent as a cancel, never as
        // onFingerprintAuthenticationFailure.
        onCancel()
    }

    /**
     * Called By [LocalFingerprintManagerListener] when read error and reader returns it's own help message
     */
    override fun onHelp(message: String) {
        // The device help text is shown with the same warning styling and timeout as an
        // unrecognized finger.
        showWarningMessage(message)
    }

    /**
     * Temporarily change the dialog icon and show error message when we encounter a fail condition
     *
     * @param message Human reader friendly error message to show to the user
     */
    private fun showWarningMessage(message: String) {
        requireView().findViewById<ImageView>(R.id.fingerprint_icon)
            .setImageResource(R.drawable.nnl_asm_native_fps_ic_fingerprint_error)
        // The themed getColor overload exists only from API 23, so older devices keep the current
        // text color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requireView().findViewById<TextView>(R.id.fingerprint_status)
                .setTextColor(resources.getColor(R.color.nnl_warning_color, null))
        }
        requireView().findViewById<TextView>(R.id.fingerprint_status).text = message

        // Clearing any pending reset before posting restarts the timer, so warnings at 0 ms and
        // 1000 ms are cleared together at 2600 ms rather than at 1600 ms.
        requireView().findViewById<TextView>(R.id.fingerprint_status)
            .removeCallbacks(resetFingerprintHintRunnable)
        requireView().findViewById<TextView>(R.id.fingerprint_status)
            .postDelayed(resetFingerprintHintRunnable, ERROR_TIMEOUT_MILLIS)
    }

    /**
     * Hook to make sure we could reset the error message after a timeout
     */
    private val resetFingerprintHintRunnable = Runnable {
        // The runnable can fire after the view is gone, so it resets the icon, color and hint only
        // while the view and both widgets still exist.
        if (view != null && requireView().findViewById<ImageView>(R.id.fingerprint_icon) != null &&
            requireView().findViewById<TextView>(R.id.fingerprint_status) != null
        ) {
            requireView().findViewById<ImageView>(R.id.fingerprint_icon)
                .setImageResource(R.drawable.nnl_asm_native_fps_ic_40px)

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requireView().findViewById<TextView>(R.id.fingerprint_status)
                    .setTextColor(resources.getColor(R.color.nnl_hint_color, null))
            }
            requireView().findViewById<TextView>(R.id.fingerprint_status)
                .setText(R.string.fingerprint_hint)
        }
    }

    /**
     *  Get Default Authorization client
     *
     *  @return [AuthorizationClient]
     */
    private fun getDefaultAuthorizationClient(): AuthorizationClient? {
        // Returns null and logs an error when the application does not implement
        // AuthorizationClientIntegration.
        var authorizationClient: AuthorizationClient? = null
        val application = requireActivity().application
        if (application is AuthorizationClientIntegration) {
            authorizationClient = application.defaultAuthorizationClient
        } else {
            Logger.getInstance()
                .logError("Expected AuthorizationClientIntegration application, but found $application")
        }
        return authorizationClient
    }

    companion object {
        private const val ARG_DESCRIPTION = "Description"
        private const val ARG_DIALOG_CANCELABLE = "Cancelable"

        /**
         * How long a warning stays visible before the hint is restored.
         */
        private const val ERROR_TIMEOUT_MILLIS = 1600L

        /**
         * Create and return a new instance of this [DialogFragment].
         *
         * @param descriptionId Description text resource identifier to be shown in the dialog.
         * @param dialogCancelable If the dialog is cancelable
         * @return [LocalFingerprintDialogFragment] fragment
         */
        fun newInstance(@StringRes descriptionId: Int, dialogCancelable: Boolean = false): LocalFingerprintDialogFragment {
            // Both arguments are optional for the dialog: a zero descriptionId leaves the layout's
            // text, and the flag defaults to false.
            val fragment = LocalFingerprintDialogFragment()
            val arguments = Bundle()

            // Setting the description.
            if (descriptionId != 0) {
                arguments.putInt(ARG_DESCRIPTION, descriptionId)
            }
            // The flag is written after this assignment but into the same Bundle object, so the
            // fragment still sees it.
            fragment.arguments = arguments

            // Setting the cancelable property.
            arguments.putBoolean(ARG_DIALOG_CANCELABLE, dialogCancelable)

            return fragment
        }
    }
}
