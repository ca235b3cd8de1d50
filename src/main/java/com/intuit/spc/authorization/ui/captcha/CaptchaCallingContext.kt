package com.intuit.spc.authorization.ui.captcha

/** The call that asked for a captcha; its name goes to the captcha page. */
enum class CaptchaCallingContext {
    SIGN_UP
}
