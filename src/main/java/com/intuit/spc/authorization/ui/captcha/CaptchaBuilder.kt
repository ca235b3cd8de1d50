/*
 * The setters store the two callbacks and return the builder for chaining. startCaptcha registers
 * a local receiver for both captcha actions before it calls launch, so an answer sent as soon as
 * the screen opens is not missed.
 */
package com.intuit.spc.authorization.ui.captcha

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.intuit.iip.common.util.ReCaptchaIntentConstants

/**
 * Starts a captcha screen and hears its one answer, [CaptchaActivity]'s completed (with the token) or
 * cancelled broadcast.
 */
class CaptchaBuilder(private val context: Context) {
    /**
     * Both callbacks default to doing nothing, so an unset callback just drops that answer.
     */
    private var onComplete: (String?) -> Unit = {}
    private var onCancel: () -> Unit = {}

    fun onComplete(onComplete: (String?) -> Unit) = apply { this.onComplete = onComplete }

    fun onCancel(onCancel: () -> Unit) = apply { this.onCancel = onCancel }

    /** Listens for the answer, then runs [launch], which shows the captcha screen. */
    fun startCaptcha(launch: () -> Unit) {
        val broadcasts = LocalBroadcastManager.getInstance(context)
        broadcasts.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Unregistering on the first broadcast means one callback runs per startCaptcha,
                // and later answers reach none.
                broadcasts.unregisterReceiver(this)
                if (intent.action == ReCaptchaIntentConstants.FilterActions.ACTION_RECAPTCHA_COMPLETED) {
                    // The token is null when the redirect URL had no captcha_token parameter.
                    onComplete(intent.getStringExtra(CaptchaActivity.EXTRA_CAPTCHA_TOKEN))
                } else {
                    onCancel()
                }
            }
        }, IntentFilter(ReCaptchaIntentConstants.FilterActions.ACTION_RECAPTCHA_COMPLETED).apply {
            addAction(ReCaptchaIntentConstants.FilterActions.ACTION_RECAPTCHA_CANCELLED)
        })
        launch()
    }
}
