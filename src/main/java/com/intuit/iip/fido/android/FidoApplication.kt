package com.intuit.iip.fido.android

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.IFidoClient
import com.intuit.iip.fido.android.unlock.FidoApplicationUnlockActivity
import com.intuit.iip.fido.nnl.NnlFidoClient
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.AuthorizationClientIntegration
import com.intuit.spc.authorization.PasscodeIntentConstants
import com.intuit.spc.authorization.PasscodeProtectedApplication
import com.intuit.spc.authorization.handshake.AuthorizationState
import java.util.Date

/**
 * Base Application of hosts that use the SDK's app lock: it gives the FIDO client, and when the
 * app comes back to the foreground after the chosen lock duration (or starts afresh) with a FIDO
 * authenticator registered, it locks the signed-in user's session and shows the unlock screen.
 * The host's Application also is the [AuthorizationClientIntegration] that hands over the client.
 */
open class FidoApplication : PasscodeProtectedApplication(), ActivityCounterProcessLifecycle.Observer {
    private var backgroundedAt: Date? = null

    /** The app went to the background while it was locked: its unlock screen is still waiting. */
    private var unlockPending = false

    private val authorizationClient: AuthorizationClient?
        get() = (this as? AuthorizationClientIntegration)?.defaultAuthorizationClient

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(ActivityCounterProcessLifecycle(this))
    }

    open fun getFidoClient(activity: Activity): IFidoClient = NnlFidoClient(activity)

    override fun appEnteredBackground() {
        backgroundedAt = Date()
        unlockPending = authorizationClient?.authorizationStateInternal == AuthorizationState.APPLICATION_LOCKED
    }

    override fun appEnteredForeground() {
        val client = authorizationClient ?: return
        val authenticatorType = when {
            client.isBiometricLockingEnabledInternal -> FidoAuthenticatorType.BIOMETRIC
            client.isScreenLockingEnabledInternal -> FidoAuthenticatorType.SCREEN_LOCK
            else -> return
        }
        if (unlockPending) return
        val lockAfterMillis = (client.secureDataInternal.fidoLockDurationSeconds ?: 0) * 1000L
        val awayMillis = backgroundedAt?.let { Date().time - it.time } ?: Long.MAX_VALUE
        if (client.authorizationStateInternal == AuthorizationState.SIGNED_IN && awayMillis >= lockAfterMillis) {
            client.lockApplicationInternal()
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(PasscodeIntentConstants.FilterActions.ACTION_APPLICATION_LOCKED))
        }
        if (client.authorizationStateInternal == AuthorizationState.APPLICATION_LOCKED) {
            startActivity(Intent(this, FidoApplicationUnlockActivity::class.java)
                .putExtra("FidoAuthenticatorType", authenticatorType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
