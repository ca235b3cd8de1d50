/*
 * Lists the challenges the server can name, as Gson reads them from JSON. Each @SerializedName
 * repeats its constant's name, so the wire strings stay fixed even if a constant is renamed.
 */
package com.intuit.spc.authorization.handshake.internal.http

import com.google.gson.annotations.SerializedName

/**
 * The challenges the identity server may set before it completes a call.
 */
enum class AuthChallenge {
    /**
     * With Gson's enum adapter, a JSON string that matches no listed name is read as null, not as
     * an error.
     */
    @SerializedName("AR_OOW_KBA") AR_OOW_KBA,
    @SerializedName("CAPTCHA") CAPTCHA,
    @SerializedName("CARE") CARE,
    @SerializedName("COLLECT_CONFIRM_RECOVERY_PHONE") COLLECT_CONFIRM_RECOVERY_PHONE,
    @SerializedName("COLLECT_PASSWORD") COLLECT_PASSWORD,
    @SerializedName("COLLECT_RECOVERY_EMAIL") COLLECT_RECOVERY_EMAIL,
    @SerializedName("COLLECT_RECOVERY_EMAIL_OR_PHONE") COLLECT_RECOVERY_EMAIL_OR_PHONE,
    @SerializedName("COLLECT_RECOVERY_PHONE") COLLECT_RECOVERY_PHONE,
    @SerializedName("CONSENT_7216_TY18") CONSENT_7216_TY18,
    @SerializedName("EMAIL_OTP") EMAIL_OTP,
    @SerializedName("IDENTITY_PROOFING") IDENTITY_PROOFING,
    @SerializedName("PASSWORD") PASSWORD,
    @SerializedName("PASSWORD_RESET") PASSWORD_RESET,
    @SerializedName("POST_AUTH_CHALLENGES") POST_AUTH_CHALLENGES,
    @SerializedName("SELECT_ACCOUNT") SELECT_ACCOUNT,
    @SerializedName("SMS_OOW") SMS_OOW,
    @SerializedName("SMS_OTP") SMS_OTP,
    @SerializedName("TIME_BASED_OTP") TIME_BASED_OTP,
    @SerializedName("USERNAME_RESET") USERNAME_RESET,
    @SerializedName("VOICE_OTP") VOICE_OTP
}
