/*
 * Stamps an event with a fresh random UUID and one instant, given in two forms: a UTC date string
 * and epoch milliseconds.
 */
package com.intuit.spc.authorization.handshake.internal.authmetrics.authmetricsevent

import android.annotation.SuppressLint

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID

@SuppressLint("SimpleDateFormat")
internal class IdentificationData(date: Date = Date()) {
    @SerializedName("id")
    private val id = UUID.randomUUID().toString()
    @SerializedName("creationDate")
    private val creationDate = run {
        // The trailing Z is a quoted literal, so the formatter's zone must be UTC, which the next
        // line sets.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        dateFormat.format(date)
    }
    @SerializedName("timestamp")
    private val timestamp = date.time
}
