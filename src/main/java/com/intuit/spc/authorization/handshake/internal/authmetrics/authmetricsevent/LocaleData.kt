/*
 * Captures the current locale's country and language codes, plus the default time zone's short
 * name and current offset from UTC.
 */
package com.intuit.spc.authorization.handshake.internal.authmetrics.authmetricsevent

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.intuit.iip.common.util.CommonUtil

import java.util.Date
import java.util.TimeZone

internal class LocaleData(context: Context) {
    @SerializedName("countryCode")
    private val countryCode: String
    @SerializedName("languageCode")
    private val languageCode: String
    @SerializedName("timeZone")
    private val timeZone: String
    @SerializedName("offsetFromUtc")
    private val offsetFromUtc: Int

    init {
        val locale = CommonUtil.getCurrentLocale(context)
        val timeZone = TimeZone.getDefault()

        countryCode = locale.country
        languageCode = locale.language
        // The short name depends on whether daylight time is in effect right now.
        this.timeZone = timeZone.getDisplayName(timeZone.inDaylightTime(Date()), TimeZone.SHORT)
        // getOffset returns milliseconds, so dividing by 1000 gives seconds. For example, UTC-5
        // gives -18000.
        offsetFromUtc = timeZone.getOffset(System.currentTimeMillis()) / 1000
    }
}
