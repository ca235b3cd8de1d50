/*
 * Detects server responses that demand a captcha and runs the captcha screen to get a token.
 * isCaptchaResponse checks a response header, and startCaptchaActivity then suspends the caller
 * and launches CaptchaActivity. It resumes with the token or a cancellation once a CaptchaBuilder
 * callback fires. The offering ID and URLs come from the constructor and go into every activity
 * launched.
 */
package com.intuit.spc.authorization.handshake.internal

import android.content.Context

import com.intuit.spc.authorization.handshake.internal.http.CaptchaProvider
import com.intuit.spc.authorization.ui.captcha.CaptchaActivity
import com.intuit.spc.authorization.ui.captcha.CaptchaBuilder
import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext

import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import okhttp3.Response

/**
 * Android specific implementation of the [CaptchaProvider] interface
 */
class IntuitCaptchaProvider(
    private val context: Context,
    private val offeringId: String,
    private val captchaBaseUrl: String,
    private val redirectUrl: String,
    private val secureWindow: () -> Boolean
) : CaptchaProvider {
    override val captchaTokenHeaderName: String = "intuit_captcha_response"

    override fun isCaptchaResponse(response: Response): Boolean {
        // The match is exact and case-sensitive, so a missing header (null) or any value other
        // than lowercase true counts as no captcha.
        return (response.header("intuit_captcha_required") == "true").also {
            if (it) {
                Logger.getInstance().logDebug("Captcha - intuit_captcha_required header is present")
            }
        }
    }

    override suspend fun startCaptchaActivity(
        captchaCallingContext: CaptchaCallingContext
    ): String? {
        // The coroutine stays suspended until onComplete or onCancel resumes it, and completing
        // returns the token, which may be null.
        return suspendCoroutine {
            CaptchaBuilder(context)
                .onComplete { token ->
                    it.resume(token)
                }
                .onCancel {
                    // Cancelling resumes with a failure, so the waiting caller gets a
                    // CancellationException thrown from this suspend function.
                    it.resumeWith(Result.failure(CancellationException("Intuit Captcha UI has been canceled by user.").also { exception ->
                        Logger.getInstance().logDebug(exception.toString())
                    }))
                }
                .startCaptcha {
                    // secureWindow is invoked here, so the flag reflects its value when the
                    // activity is launched rather than at construction.
                    context.startActivity(
                        CaptchaActivity.createIntent(
                            context,
                            offeringId,
                            captchaBaseUrl,
                            redirectUrl,
                            captchaCallingContext.name,
                            secureWindow = secureWindow(),
                        )
                    )
                }
        }
    }
}
