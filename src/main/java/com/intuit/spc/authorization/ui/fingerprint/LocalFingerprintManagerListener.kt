package com.intuit.spc.authorization.ui.fingerprint

import androidx.annotation.VisibleForTesting
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

/**
 * Local implementation of the [FingerprintManagerCompat.AuthenticationCallback], using the
 * [FingerprintManagerCompat] API. This version is for direct interface with
 * the local fingerprint reader and not dependent on any other supplied library.
 *
 * @property fingerprintManager Fingerprint manager singleton to use for scanning.
 * @constructor Create a new instance of UI driver class to listen to local fingerprint reader and
 *   invoke fragment.
 */
internal class LocalFingerprintManagerListener(
    private val fingerprintManager: FingerprintManagerCompat
) : FingerprintManagerCompat.AuthenticationCallback() {

    /**
     * Fingerprint authentication callback to receive state change events from regarding interaction
     *   with the fingerprint authentication user interface.
     */
    internal interface Callback {

        /**
         * Authentication failed.
         */
        fun onFailure(message: String)

        /**
         * Invalid finger print
         */
        fun onInvalidFingerprint()

        /**
         * Authentication has been successful.
         */
        fun onSuccess()

        /**
         * Callback for getting help message from the device
         */
        fun onHelp(message: String)
    }

    /**
     * Non-null only between startListening and stopListening; events arriving outside that window
     * are dropped.
     */
    private var authenticationCallback: Callback? = null
    private var cancellationSignal: CancellationSignal? = null
    /**
     * True once this listener cancelled its own scan, so the error that cancel produces is not
     * reported as a failure.
     */
    @VisibleForTesting
    private var selfCancelled: Boolean = false

    /**
     * Start listening for the fingerprint UI challenge. This is separate from the Fingerprint
     *   Manager and must be synchronized with its authentication state.
     *
     * @param callback Fingerprint authentication callback to return information to.
     */
    fun startListening(callback: Callback) {
        authenticationCallback = callback
        // A cancelled signal stays cancelled, so each scan needs a new one. The scan runs without
        // a crypto object, with flags 0 and on the default handler.
        cancellationSignal = CancellationSignal()
        // Reset so that the new scan's error and success events are forwarded.
        selfCancelled = false

        // Start listening the Finger print sensor, and show prompt to user to touch
        fingerprintManager.authenticate(
            null, 0, cancellationSignal, this, null
        )
    }

    /**
     * Stop listening for the fingerprint UI challenge.
     */
    fun stopListening() {
        // Set before cancelling so the resulting cancellation error is ignored.
        selfCancelled = true
        cancellationSignal?.cancel()
        cancellationSignal = null
        authenticationCallback = null
    }

    /**
     * Handle fingerprint manager error. If the error event is not a result of this listener
     *   having been stopped then forward the error to the [Callback] and cancel the scan.
     *
     * @param errMsgId Code identifier for error.
     * @param errString Internationalized description of the given error.
     */
    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
        // Errors after stopListening come from this listener's own cancel and are not forwarded.
        if (!selfCancelled) {
            authenticationCallback?.onFailure(errString.toString())
            // Ends the scan after a reader error; the scan is not restarted.
            cancellationSignal?.cancel()
        }
    }

    /**
     * Handle fingerprint manager help. Forward the help message to the
     *   [Callback].
     *
     * @param helpMsgId Code identifier for help message.
     * @param helpString Internationalized help message to be displayed to the user.
     */
    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
        // Not gated by selfCancelled; once stopped, the callback is null and help is dropped
        // anyway.
        authenticationCallback?.onHelp(helpString.toString())
    }

    /**
     * Notify the callback that the scanned fingerprint was not recognized.
     */
    override fun onAuthenticationFailed() {
        authenticationCallback?.onInvalidFingerprint()
    }

    /**
     * Handle fingerprint success. Forward success to the
     *   [Callback].
     *
     * @param result Result information from the [FingerprintManagerCompat] (not used in this case).
     */
    override fun onAuthenticationSucceeded(
        result: FingerprintManagerCompat.AuthenticationResult
    ) {
        // Success after stopListening is ignored, so a stopped dialog is never reported as
        // authenticated.
        if (!selfCancelled) {
            authenticationCallback?.onSuccess()
        }
    }
}
