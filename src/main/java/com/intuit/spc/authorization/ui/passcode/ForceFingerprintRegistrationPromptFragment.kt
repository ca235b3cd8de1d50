/*
 * Starts a fingerprint FIDO registration by itself when first created and leaves no way out of the
 * screen except finishing registration or signing out. It plugs into
 * FidoRegistrationChallengeFragment through the overridden registration hooks. A success sets the
 * lock duration and goes on to the signed-in state. A cancel, an error or the back button all lead
 * to sign-out, while a captcha request is handed back to the base class. Both success and failure
 * clear the legacy fingerprint flag, and all steps use the inherited authorizationClient,
 * asserting it is non-null.
 */
package com.intuit.spc.authorization.ui.passcode

import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageButton

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.spc.authorization.handshake.SignOutCompletionHandler
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType
import com.intuit.spc.authorization.handshake.internal.fido.NokNokLabsResultException
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder
import com.intuit.spc.authorization.handshake.internal.security.SecureDataException
import com.intuit.spc.authorization.handshake.internal.security.deleteTokenData
import com.intuit.spc.authorization.handshake.internal.transactions.fido.registration.FidoRegistrationAsyncTask
import com.intuit.spc.authorization.ui.signout.SecureChallengeSignOutAsyncBackgroundTaskFragment
import com.intuit.spc.authorization.ui.signout.SignOutAsyncBackgroundTaskFragment
import com.intuit.spc.authorization.util.CommonUtil
import com.intuit.spc.authorization.util.FidoUtil
import com.noknok.android.client.appsdk.ResultType

class ForceFingerprintRegistrationPromptFragment : FidoRegistrationChallengeFragment() {
    companion object {
        fun newInstance(): ForceFingerprintRegistrationPromptFragment {
            return ForceFingerprintRegistrationPromptFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated fragment has saved state, so after a rotation the analytics events and the
        // registration are not started a second time.
        if (savedInstanceState == null) { // onCreate called for the first time
            broadcastScreenLoadedEvent()
            broadcastAutomaticFingerprintRegistrationInitiation()
            fidoRegistrationAsync(FidoAuthenticatorType.FINGERPRINT)
        }
    }

    // Ensure we don't allow backing out of this screen
    override fun backButtonClicked(backButton: ImageButton?) { signOut() }

    override fun onRegistrationSuccess() {
        // For example, a maxLockDurationMinutes of 1 gives IMMEDIATE, while 2 or more gives
        // TWO_MINUTES.
        authorizationClient!!.lockDuration = if (authorizationClient!!.maxLockDurationMinutes < 2) AuthorizationClientInternal.LockDuration.IMMEDIATE else AuthorizationClientInternal.LockDuration.TWO_MINUTES
        finish()

        // The legacy flag is cleared only after the hand-off to the signed-in flow has been
        // requested.
        deletePreFidoFingerprintSetting()
    }

    override fun onRegistrationFailure() {
        deletePreFidoFingerprintSetting()
    }

    override fun registrationFailed(result: FidoRegistrationAsyncTask.Result) {
        // The progress dialog and orientation lock are released before branching, so every path
        // below leaves the screen usable.
        dismissProgressDialog()
        screenOrientationLocker.unlock(activity)

        if (result.isCaptchaRequired) { // Need to handle captcha
            handleCaptchaRequired(result.authenticatorType)
        } else { // Otherwise, error out
            // Without a captcha, the error is asserted to be present; a null error here would
            // throw.
            val exception = result.error!!

            // A user cancel signs out at once, with no error dialog and no problem report.
            if (exception is NokNokLabsResultException && exception.resultType === ResultType.CANCELED) {
                FlightRecorder.recordLogMessage("INFO", "Registration cancelled")
                authorizationClient!!.signOutAsync(activity)
            } else {
                FlightRecorder.recordLogMessage("INFO", "Registration failed: ${exception.message}", FlightRecorder.Topic.FIDO)
                sendProblemReport(exception.message)

                // Sign-out is put off until the user taps OK in the dialog.
                displayErrorDialogAndSignOut(result.authenticatorType, exception)
                sendErrorBroadcast(exception)
            }

            // This runs after a cancel or an error, but not when a captcha was requested.
            onRegistrationFailure()
        }
    }

    private fun displayErrorDialogAndSignOut(authenticatorType: FidoAuthenticatorType, exception: Exception) {
        val activity = activity
        // With no activity no dialog can be shown, so sign-out starts at once and its completion
        // is ignored.
        if (activity == null) {
            Logger.getInstance().logError("Activity is null in ForceFingerprintRegistrationPromptFragment::displayDialogWithSignOutOption")
            authorizationClient!!.signOutAsync(object : SignOutCompletionHandler {
                override fun onSignOutCompleted(errorOrNull: Throwable?) {}
            })
        } else {
            // The dialog cannot be cancelled, so OK, which signs out, is its only exit.
            with(FidoUtil) { activity.getErrorDialogBuilder(authenticatorType, exception) }
                    .setPositiveButton(R.string.alert_ok) { _, _ -> authorizationClient!!.signOutAsync(activity) }
                    .setCancelable(false)
                    .create()
                    .show()
        }
    }

    private fun finish() {
        val scopes = authorizationClient!!.scopes

        // The stored username and scopes are handed to the shared signed-in transition along with
        // this fragment.
        CommonUtil.proceedToSignedIn(authorizationClient!!.username, scopes, authorizationClientActivityInteraction, this)
    }

    private fun signOut() {
        try {
            // Sign-out runs in a headless fragment tagged with its class name, and the arguments
            // carry the fingerprint-failure cause and action.
            val signOutAsyncFragment = SecureChallengeSignOutAsyncBackgroundTaskFragment()

            val args = Bundle()
            args.putSerializable("ARG_SIGNOUT_CAUSE", SignOutAsyncBackgroundTaskFragment.SignoutCause.APP_FINGERPRINT_FAILURE)
            args.putString(SecureChallengeSignOutAsyncBackgroundTaskFragment.SIGNOUT_ACTION_INTENT,
                    "ACTION_FINGERPRINT_FAILURE_SIGN_OUT")
            signOutAsyncFragment.arguments = args

            fragmentManager?.beginTransaction()?.add(signOutAsyncFragment, signOutAsyncFragment.javaClass.name)?.commit()
        } catch (t: Throwable) {
            Logger.getInstance().logWarn("$TAG: $t")
            try { authorizationClientActivityInteraction.getDefaultAuthorizationClient().secureData.deleteTokenData() } catch (e: SecureDataException) {
                Logger.getInstance().logError("ScreenLockChallengeFragment.signOut(): $e")
            }
            authorizationClientActivityInteraction.bailout()
        }
    }

    private fun deletePreFidoFingerprintSetting() {
        // Clears the legacy (pre-FIDO) fingerprint flag stored in SecureData
        try {
            // The flag is set to null inside a blocking transaction, and any failure is only
            // recorded, never rethrown.
            authorizationClient!!.secureData.transactionBlocking { isLegacyFingerprintEnabled = null }
        }
        catch (e: Exception) {
            FlightRecorder.recordLogMessage("ERROR", "Unable to delete pre-fido fingerprint registration flag: ${e.message}", FlightRecorder.Topic.FIDO)
        }
    }

    private fun broadcastScreenLoadedEvent() {
        val params = HashMap<String, String>()
        params["event.screen_id"] = "Application Unlock"
        params["event.event_category"] = "page"
        params["event.properties.fido"] = "true"
        MetricsEventBroadcaster.broadcastEvent("pageView", emptyMap(), null, params)
    }

    private fun broadcastAutomaticFingerprintRegistrationInitiation() {
        // This matches the page-view event except for the "api" category and the event name.
        val params = HashMap<String, String>()
        params["event.screen_id"] = "Application Unlock"
        params["event.event_category"] = "api"
        params["event.properties.fido"] = "true"
        MetricsEventBroadcaster.broadcastEvent("fingerprint_registration_initiation", emptyMap(), null, params)
    }
}
