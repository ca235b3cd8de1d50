/*
 * Names the intent actions signalling that a reCAPTCHA step completed or was cancelled.
 */
package com.intuit.iip.common.util

object ReCaptchaIntentConstants {
    object FilterActions {
        const val ACTION_RECAPTCHA_COMPLETED: String = "ACTION_RECAPTCHA_COMPLETED"
        const val ACTION_RECAPTCHA_CANCELLED: String = "ACTION_RECAPTCHA_CANCELLED"
    }
}
