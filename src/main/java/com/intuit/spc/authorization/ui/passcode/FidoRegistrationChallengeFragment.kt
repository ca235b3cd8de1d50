/*
 * Runs a FIDO registration from a fragment. Starting it locks screen orientation, shows a progress
 * dialog and asks the authorization client to register, passing this fragment as the completion
 * handler. The client's callbacks then send local broadcasts, show or hide the progress dialog,
 * unlock orientation and call the subclass's success or failure hook. A failure leads to one of
 * three paths: captcha handling, a silent cancel, or logging with a problem report, an error
 * dialog and an error broadcast. A completed captcha starts registration again with its token.
 */
package com.intuit.spc.authorization.ui.passcode

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.AuthorizationClientIntegration
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.RegistrationCompletionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType
import com.intuit.spc.authorization.handshake.internal.fido.NokNokLabsResultException
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder
import com.intuit.spc.authorization.handshake.internal.transactions.fido.registration.FidoRegistrationAsyncTask
import com.intuit.spc.authorization.ui.fingerprint.FidoFingerprintDialogWrapper
import com.intuit.spc.authorization.util.FidoUtil
import com.intuit.spc.authorization.util.ScreenOrientationLocker
import com.noknok.android.client.appsdk.ResultType

abstract class FidoRegistrationChallengeFragment : FidoChallengeFragment(),
        RegistrationCompletionHandler {

    internal val screenOrientationLocker = ScreenOrientationLocker()

    /**
     * Uses the application's default client when the application implements
     * AuthorizationClientIntegration and returns a non-null client. If there is no activity, or it
     * returns no client, the fragment falls back to the activity interaction.
     */
    override val authorizationClient: AuthorizationClient get() =
            activity?.application.let {
                (it as? AuthorizationClientIntegration)?.defaultAuthorizationClient
            } ?:
            authorizationClientActivityInteraction.getDefaultAuthorizationClient()

    /*
    *
    * optional captchaToken param is passed when registration is retried after a completed captcha.
    */
    @JvmOverloads
    protected fun fidoRegistrationAsync(authenticatorType: FidoAuthenticatorType, captchaToken: String? = null) {
        // Orientation stays locked until registrationCompleted or registrationFailed unlocks it.
        screenOrientationLocker.lock(activity)
        showProgressDialogWithTitle(R.string.updating)
        // These are static settings on the fingerprint dialog wrapper, so they are set again
        // before every registration starts.
        FidoFingerprintDialogWrapper.allowAlternate = false
        FidoFingerprintDialogWrapper.descriptionStringResource = R.string.fingerprint_description_register

        authorizationClient.fidoRegistrationAsync(activity, authenticatorType, this, captchaToken)
    }

    // When the user passes captcha after registration failure.
    override fun onCaptchaCompleted(authenticatorType: FidoAuthenticatorType, captchaToken: String) {
        fidoRegistrationAsync(authenticatorType, captchaToken)
    }

    /**
     * The progress dialog is hidden while the registration prompt is on screen, and
     * registrationPromptDismissed shows it again while the result is pending.
     */
    override fun registrationPrompted() {
        sendBroadcast(Intent("ACTION_ON_REGISTRATION_PROMPTED"))
        dismissProgressDialog()
    }

    override fun registrationCompleted(authenticatorType: FidoAuthenticatorType) {
        sendBroadcast(Intent("ACTION_ON_REGISTRATION_SUCCESS"))
        dismissProgressDialog()
        screenOrientationLocker.unlock(activity)

        onRegistrationSuccess()
    }

    override fun registrationPromptDismissed() {
        showProgressDialogWithTitle(R.string.updating)
    }

    /**
     * Every failure first hides the progress dialog and unlocks orientation. When a captcha is
     * required, only handleCaptchaRequired runs and onRegistrationFailure is skipped, because
     * onCaptchaCompleted will retry the registration.
     */
    override fun registrationFailed(result: FidoRegistrationAsyncTask.Result) {

        dismissProgressDialog()
        screenOrientationLocker.unlock(activity)

        // Captcha required
        if (result.isCaptchaRequired) {
            handleCaptchaRequired(result.authenticatorType)
        } else {
            val resultException = result.error
            // A cancel result from the NokNok SDK is only logged, with no report, dialog or
            // broadcast. onRegistrationFailure still runs after it.
            if (resultException is NokNokLabsResultException && resultException.resultType === ResultType.CANCELED) {
                FlightRecorder.recordLogMessage("INFO", "Registration cancelled")
                // Do Nothing
            } else {
                FlightRecorder.recordLogMessage("INFO", "Registration failed: " + resultException.message, FlightRecorder.Topic.FIDO)
                // Entry point of the problem report when registration fails with FIDO errors.
                sendProblemReport(resultException.message)
                displayDialogWithOptions(result)
                sendErrorBroadcast(resultException)
            }

            onRegistrationFailure()
        }
    }

    /**
     * Only records a log entry.
     */
    override fun registrationCancelled() {
        FlightRecorder.recordLogMessage("INFO", "Registration cancelled")
    }

    protected abstract fun onRegistrationSuccess()

    protected abstract fun onRegistrationFailure()

    /**
     * A server error of type REAUTHENTICATION_REQUIRED gets a sign-in dialog. Every other error,
     * including a server error with no type, gets the FidoUtil error dialog for the authenticator
     * type.
     */
    private fun displayDialogWithOptions(result: FidoRegistrationAsyncTask.Result) {
        val activity = activity
        if (activity == null) {
            Logger.getInstance().logError("Activity is null in FidoRegistrationChallengeFragment::displayDialogWithOptions")
        } else {
            val error = result.error
            if (error is IdentityServerException) {
                val errorType = error.identityServerErrorType

                errorType?.let {
                    when (it) {
                        IdentityServerException.IdentityServerErrorType.REAUTHENTICATION_REQUIRED -> {
                            // The message names fingerprint for FINGERPRINT authenticators and
                            // screen lock for any other type.
                            val credentialTypeSettingString = getString(if (result.authenticatorType == FidoAuthenticatorType.FINGERPRINT)
                                R.string.fingerprint
                            else
                                R.string.screen_lock)

                            // Cancel only closes the dialog, while the sign-in button signs out
                            // through the client.
                            with(FidoUtil) { activity.getDialogBuilder(
                                    null,
                                    getString(R.string.to_enable_x_sign_in_is_required, credentialTypeSettingString))
                                    .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                                    .setPositiveButton(R.string.sign_in_signIn) { _, _ -> authorizationClient.signOutAsync(activity) }
                                    .create().show() }
                        }
                        else -> {
                            with(FidoUtil) { activity.getErrorDialogBuilder(
                                    result.authenticatorType,
                                    error).create().show() }
                        }
                    }
                } ?: with(FidoUtil) { activity.getErrorDialogBuilder(
                        result.authenticatorType,
                        error).create().show() }
            } else {
                with(FidoUtil) { activity.getErrorDialogBuilder(result.authenticatorType, error).create().show() }
            }
        }
    }

    /**
     * Sends through LocalBroadcastManager, so only receivers inside this app get the intent. When
     * the fragment has no activity, it logs an error instead of sending.
     */
    private fun sendBroadcast(intent: Intent) {
        if (activity == null) {
            Logger.getInstance().logError("Activity is null in FidoRegistrationChallengeFragment::sendBroadcast")
        } else {
            LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
        }
    }

    /**
     * KEY_EXCEPTION is always set. An IdentityServerException also adds its error type name, which
     * is null when the type is absent, and its message. A NokNok exception adds its result type
     * name and that type's localized message.
     */
    protected fun sendErrorBroadcast(error: Exception) {
        if (activity == null) {
            Logger.getInstance().logError("Activity is null in FidoRegistrationChallengeFragment::sendErrorBroadcast")
        } else {
            val intent = Intent("ACTION_ON_REGISTRATION_FAIL")
            intent.putExtra("KEY_EXCEPTION", error.toString())

            if (error is IdentityServerException) {
                intent.putExtra("KEY_IDENTITY_SERVER_ERROR_TYPE", error.identityServerErrorType?.name)
                intent.putExtra("KEY_IDENTITY_SERVER_ERROR_MESSAGE", error.message)
            } else if (error is NokNokLabsResultException) {
                intent.putExtra("KEY_NNL_RESULT_TYPE", error.resultType.name)
                intent.putExtra("KEY_NNL_RESULT_MESSAGE", error.resultType.getMessage(activity))
            }

            sendBroadcast(intent)
        }
    }
}
