/*
 * Enumerates the challenge kinds as constants, with their members kept through ProGuard processing
 * so the names stay available at runtime.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects

import proguard.annotation.KeepClassMembers

@KeepClassMembers
enum class ChallengeType {
    COLLECT_PASSWORD,
    PASSWORD,
    COLLECT_RECOVERY_PHONE,
    COLLECT_CONFIRM_RECOVERY_PHONE,
    COLLECT_RECOVERY_EMAIL,
    USERNAME_RESET,
    SMS_OTP,
    SMS_OOW,
    EMAIL_OTP,
    VOICE_OTP,
    VOICE_OOW,
    IDP,
    TOTP,
    CARE,
    CAPTCHA,
    PWD_RESET,
    POST_AUTH_CHALLENGES,
    CONSENT_7216_TY18;
}
