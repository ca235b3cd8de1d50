/*
 * Runs the application-unlock challenge as an activity that hosts one fragment with no container
 * view and reacts to that fragment's result. On first creation it picks forced FIDO registration,
 * local biometric auth or FIDO auth. When a fragment attaches, its result LiveData is observed.
 * Success sends local broadcasts, unlocks the client and finishes. Cancel signs out. Failure
 * either shows an error dialog and then signs out, or, for network or server errors within the
 * allowed window, adds a local biometric fragment whose result comes back through the same
 * observer.
 */
package com.intuit.iip.fido.android.unlock

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.booleanExtra
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.common.requireSerializableExtra
import com.intuit.iip.common.sendLocalBroadcast
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.android.IFidoAuthRegEvents
import com.intuit.iip.fido.android.showFidoErrorDialog
import com.intuit.iip.fido.android.auth.FidoAuthFragment
import com.intuit.iip.fido.android.auth.LocalBiometricAuthFragment
import com.intuit.iip.fido.android.reg.FidoRegFragment
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.TestingConfiguration
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.biometric.supportedBiometricTypes
import com.intuit.spc.authorization.handshake.SignOutCompletionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.Offerings
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerException
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException
import java.util.Date
import kotlin.math.absoluteValue

internal class FidoApplicationUnlockActivity : AppCompatActivity() {

    companion object {
        /**
         * 20 × 1000 = 20,000 ms; used only when the testing configuration selects
         * WITHIN_TWENTY_SECONDS.
         */
        const val TWENTY_SECONDS_MILLIS = 20 * 1000L
        /**
         * 60 × 60 × 1000 = 3,600,000 ms (one hour) since last sign-in; this is the default window
         * for local biometric unlock.
         */
        const val LOCAL_FINGERPRINT_TIME_LIMIT_MILLIS = 60 * 60 * 1000L

        /** Local classic biometric if network failure within a week of registration/login */
        const val LOCAL_FINGERPRINT_ON_NETWORK_ERROR_TIME_LIMIT_MILLIS = 7 * 24 * 60 * 60 * 1000L
    }

    private val authClient by defaultAuthClient()
    /**
     * Lazy, so authClient.offeringId is read on first use; every event sent through it carries the
     * unlock screen id and FIDO=true.
     */
    private val metricsContext by lazy {
        MetricsContext(
            MetricsScreenId.APPLICATION_UNLOCK.value,
            authClient.offeringId,
            mapOf(
                MetricsAttributeName.FIDO to "true"
            )
        )
    }
    private val dialogWrapper by lazy { DialogWrapper(this) }
    /**
     * Taken from the launching intent; it selects the fragment and which broadcast action names
     * are sent.
     */
    private val authenticatorType: FidoAuthenticatorType by requireSerializableExtra("FidoAuthenticatorType")
    /**
     * When true, registration wins over both authentication paths, whatever the last sign-in time.
     */
    private val forceRegistration by booleanExtra("ForceRegistration", false)
    /**
     * Captured when the activity instance is built, so a recreated activity measures prompt time
     * from its own start.
     */
    private val startDate = Date()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window out of screenshots and out of non-secure displays.
        if (authClient.isWindowManagerFlagSecure) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.view_background_color))

        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would duplicate it and resend the screen-loaded metric.
        if (savedInstanceState == null) {
            metricsContext.broadcastScreenLoaded(mapOf(
                MetricsAttributeName.SUPPORTED_BIOMETRIC_TYPES to supportedBiometricTypes
            ))

            // Order matters: forced registration is checked before the sign-in time window.
            val fragment: Fragment = when {
                forceRegistration -> {
                    metricsContext.broadcastApiEvent(MetricsEventName.BIOMETRIC_REGISTRATION_INITIATION)
                    FidoRegFragment.newInstance(authenticatorType)
                }
                canUseLocalAuthentication() -> {
                    LocalBiometricAuthFragment.newInstance(MetricsScreenId.APPLICATION_UNLOCK)
                }
                else -> {
                    FidoAuthFragment.newInstance(authenticatorType, MetricsScreenId.APPLICATION_UNLOCK, hideBiometricPrompt = true)
                }
            }

            // Added with no container or tag; its result reaches this activity through
            // onAttachFragment below.
            supportFragmentManager.beginTransaction()
                .add(fragment, null)
                .commit()
        }
    }

    /**
     * Runs for newly added fragments and for fragments restored after recreation, so observers are
     * registered again each time.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        when (fragment) {
            is FidoAuthFragment -> {
                observeAuthRegEvents(fragment.viewModel)
            }
            is LocalBiometricAuthFragment -> {
                observeAuthRegEvents(fragment.viewModel)
            }
            is FidoRegFragment -> {
                observeAuthRegEvents(fragment.viewModel)
            }
        }
    }

    /**
     * False if authenticatorType is not BIOMETRIC, or
     * if there is no last sign-in date, or
     * if the limit has elapsed according to the testingConfiguration.localBiometricTimeLimit
     *     or LOCAL_FINGERPRINT_TIME_LIMIT_MILLIS if testingConfiguration.localBiometricTimeLimit == DEFAULT
     * Else true
     */
    private fun canUseLocalAuthentication(): Boolean {
        if (authenticatorType != FidoAuthenticatorType.BIOMETRIC) {
            return false
        }

        val currentDate = Date()
        val loginTime = authClient.lastSignInDateTimeInternal?.time ?: return false
        val timeSinceLogin = currentDate.time - loginTime
        // The when is exhaustive over the enum; NEVER returns false from the whole function rather
        // than yielding a limit.
        val timeLimit = when (authClient.testingConfiguration.localBiometricTimeLimit) {
            TestingConfiguration.LocalBiometricTimeLimit.DEFAULT -> LOCAL_FINGERPRINT_TIME_LIMIT_MILLIS
            TestingConfiguration.LocalBiometricTimeLimit.WITHIN_TWENTY_SECONDS -> TWENTY_SECONDS_MILLIS
            TestingConfiguration.LocalBiometricTimeLimit.NEVER -> return false
        }

        // Example with DEFAULT: sign-in 50 minutes ago gives 3,000,000 ≤ 3,600,000, so true; at 61
        // minutes, 3,660,000 gives false. A negative elapsed time, with the clock earlier than
        // sign-in, also passes.
        return timeSinceLogin <= timeLimit
    }

    /** Observe the results of auth or registration, this is the common step for both */
    private fun observeAuthRegEvents(authRegEvents: IFidoAuthRegEvents) {
        // Bound to this activity's lifecycle, so results are delivered only while it is active and
        // stop after it is destroyed.
        authRegEvents.fidoCompleted.observe(this, Observer { result ->
            when (result) {
                is FidoResult.Success -> {
                    onComplete()
                }
                is FidoResult.Cancel -> {
                    // finish() inside failAndSignOut does not stop this block, so the sign-out
                    // metric below is still sent.
                    failAndSignOut()
                    metricsContext.broadcastApiEvent(
                        MetricsEventName.SIGN_OUT,
                        listOfNotNull(
                            MetricsAttributeName.EVENT_CAUSE to "Fido Unlock Canceled",
                            MetricsAttributeName.FIDO_TYPE to authenticatorType.name,
                            if(authenticatorType == FidoAuthenticatorType.BIOMETRIC)
                                MetricsAttributeName.SUPPORTED_BIOMETRIC_TYPES to supportedBiometricTypes
                            else null
                        ).toMap()
                    )
                }
                is FidoResult.Failure -> {
                    onFail(result)
                }
            }
        })

        // The emitted value is ignored; only the fact that a prompt appeared is recorded.
        authRegEvents.promptShown.observe(this, Observer {
            broadcastPromptPresented()
        })
    }

    /**
     * Notifies clients of this activity's success and calls the unlock application APIs.
     */
    private fun onComplete() {
        // A generic completion event goes out first, then a type-specific action, then the client
        // is unlocked before the activity closes.
        sendLocalBroadcast(Intent("EVENT_FIDO_CHALLENGE_COMPLETE"))
        sendLocalBroadcast(Intent(
            when(authenticatorType) {
                FidoAuthenticatorType.BIOMETRIC -> "ACTION_FINGERPRINT_CHALLENGE_PASSED"
                FidoAuthenticatorType.SCREEN_LOCK -> "ACTION_SCREEN_LOCK_CHALLENGE_PASSED"
            }
        ))
        authClient.unlockApplicationInternal()
        finish()
    }

    private fun onFail(result: FidoResult.Failure) {
        val currentDate = Date()
        // A missing sign-in time becomes 0, so the elapsed time is the whole epoch span, which is
        // far above a week, and the local fallback is refused unless testing forces it.
        val registrationTime = authClient.lastSignInDateTimeInternal?.time ?: 0L
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. The comparison here is strict, unlike the ≤ in
        // canUseLocalAuthentication. The offering must also allow it.
        val isWithinWeekForClassicBiometrics = (currentDate.time - registrationTime < LOCAL_FINGERPRINT_ON_NETWORK_ERROR_TIME_LIMIT_MILLIS)
                && (authenticatorType == FidoAuthenticatorType.BIOMETRIC)
                && Offerings.canUseLocalAuthenticationOnNetworkFailure(authClient.offeringId)

        // Reads as (not network AND not server error) OR (outside window AND not forced). The
        // fallback therefore runs only for network or server errors that are either inside the
        // window or forced. Forcing also skips the BIOMETRIC check.
        if ((result.throwable !is NetworkCommunicationException)
            && (result.throwable !is AuthorizationServerException)
            || (!isWithinWeekForClassicBiometrics && !authClient.testingConfiguration.forceLocalBiometricOnNetworkFailure)
        ) {
            // Sign-out and the error metric happen only in the callback passed to the dialog, not
            // right away.
            dialogWrapper.showFidoErrorDialog(result.throwable, authClient.testingConfiguration) {
                failAndSignOut()
                metricsContext.broadcastError(
                    MetricsEventName.SIGN_OUT,
                    this::class.java.`package`?.name,
                    result.throwable,
                    listOfNotNull(
                        MetricsAttributeName.EVENT_CAUSE to "Fido Unlock Failure",
                        MetricsAttributeName.FIDO_TYPE to authenticatorType.name,
                        if(authenticatorType == FidoAuthenticatorType.BIOMETRIC)
                            MetricsAttributeName.SUPPORTED_BIOMETRIC_TYPES to supportedBiometricTypes
                        else null
                    ).toMap())
            }
        } else {
            // The session event is sent before the fallback fragment is added.
            metricsContext.broadcastAppSessionEvent(MetricsEventName.RETRY_BIOMETRIC_CLASSIC_ON_NETWORK_FAILURE_INITIATED)
            val authFragment = LocalBiometricAuthFragment.newInstance(MetricsScreenId.APPLICATION_UNLOCK)
            // Tagged by class name; onAttachFragment observes it, so its result, including another
            // failure, comes back to this same handler.
            supportFragmentManager.beginTransaction()
                .add(authFragment, LocalBiometricAuthFragment::class.java.name)
                .commit()
        }
    }

    /**
     * Notifies clients of this activity's failure and calls SPC sign out.
     */
    private fun failAndSignOut() {
        // Listeners get the same generic completion event as on success, followed by a
        // type-specific sign-out action.
        sendLocalBroadcast(Intent("EVENT_FIDO_CHALLENGE_COMPLETE"))
        sendLocalBroadcast(Intent(
            when(authenticatorType) {
                FidoAuthenticatorType.BIOMETRIC -> "ACTION_FINGERPRINT_FAILURE_SIGN_OUT"
                FidoAuthenticatorType.SCREEN_LOCK -> "ACTION_SCREEN_LOCK_FAILURE_SIGN_OUT"
            }
        ))
        // The handler logs and broadcasts ACTION_SIGN_OUT_COMPLETED the same way whatever e holds.
        authClient._signOutAsyncInternal(object : SignOutCompletionHandler {
            override fun onSignOutCompleted(e: Throwable?) {
                Logger.getInstance().logDebug("Sign Out success")
                sendLocalBroadcast(Intent("ACTION_SIGN_OUT_COMPLETED"))
            }
        })

        // Runs at once, without waiting for the asynchronous sign-out to complete.
        finish()
    }

    private fun broadcastPromptPresented() {
        val endDate = Date()
        // Absolute elapsed milliseconds turned into seconds; for example, 2,350 ms gives 2.35,
        // sent as the string "2.35".
        val timespan = ((endDate.time - startDate.time).absoluteValue / 1000.0f)
        metricsContext.broadcastAppSessionEvent(MetricsEventName.APPLICATION_UNLOCK_PROMPT_PRESENTED,
            mapOf(MetricsAttributeName.TIME_MEASUREMENT to "$timespan"))
    }
}
