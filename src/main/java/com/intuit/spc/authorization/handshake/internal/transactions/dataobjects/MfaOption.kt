/*
 * Challenge token types as the server names them in JSON. Each constant's serialized name equals
 * its own name, so Gson reads and writes them unchanged.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects

import com.google.gson.annotations.SerializedName

enum class MfaOption {
    @SerializedName("EMAIL_OTP") EMAIL_OTP,
    @SerializedName("PASSWORD") PASSWORD,
    @SerializedName("SELECT_ACCOUNT") SELECT_ACCOUNT,
    @SerializedName("SMS_OOW") SMS_OOW,
    @SerializedName("SMS_OTP") SMS_OTP,
    @SerializedName("TOTP") TOTP,
    @SerializedName("VOICE_OTP") VOICE_OTP
}
