/*
 * Lists the challenge types the client can accept, each with the lowercase token used as its
 * header value; callers should use headerValue, because tokens such as totp and pwd_reset differ
 * from the constant names.
 */
package com.intuit.spc.authorization.handshake.internal.http

/**
 * Enum that represents the possible values for the Intuit-Auth Challenges
 * that client can accept
 */
@Suppress("unused")
internal enum class AcceptedAuthChallenge(val headerValue: String) {
    SMS_OTP("sms_otp"),
    VOICE_OTP("voice_otp"),
    EMAIL_OTP("email_otp"),
    IDP("idp"),
    /**
     * The header token is totp, not the constant name.
     */
    TIME_BASE_OTP("totp"),
    SMS_OOW("sms_oow"),
    CAPTCHA("captcha"),
    CARE("care"),
    PASSWORD("password"),
    PASSWORD_RESET("pwd_reset"),
    USERNAME_RESET("username_reset"),
    COLLECT_PASSWORD("collect_password"),
    COLLECT_RECOVERY_PHONE("collect_recovery_phone"),
    COLLECT_CONFIRM_RECOVERY_PHONE("collect_confirm_recovery_phone"),
    COLLECT_RECOVERY_EMAIL("collect_recovery_email"),
    POST_AUTH_CHALLENGES("post_auth_challenges"),
    CONSENT_7216_TY18("consent_7216_ty18")
}
