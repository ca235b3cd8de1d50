package com.intuit.spc.authorization.handshake.internal.http

import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext
import okhttp3.Response

/** Proves to a server that asks for it that a person uses the app: the token goes with the call again. */
interface CaptchaProvider {
    val captchaTokenHeaderName: String

    /** Whether the server refused [response]'s call until a captcha is solved. */
    fun isCaptchaResponse(response: Response): Boolean

    /** Shows the captcha to the user and answers its token; a cancelled captcha throws a CancellationException. */
    suspend fun startCaptchaActivity(captchaCallingContext: CaptchaCallingContext): String?
}
