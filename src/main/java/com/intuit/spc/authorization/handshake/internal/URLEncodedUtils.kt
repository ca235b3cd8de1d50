package com.intuit.spc.authorization.handshake.internal

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * URL Encoded Form Data related utilities.
 */
internal object URLEncodedUtils {
    /**
     * Form encoding in UTF-8. A space becomes "+" and "&" becomes "%26", so "a b&c" is sent as
     * "a+b%26c".
     */
    private fun encode(parameter: String): String =
        URLEncoder.encode(parameter, StandardCharsets.UTF_8.toString())

    /**
     * Returns a String that is suitable for use as an
     * "application/x-www-form-urlencoded" list of parameters in an HTTP PUT or
     * HTTP POST.
     *
     * @param parameters The parameters to include.
     */
    fun format(parameters: List<BasicNameValuePair>) = parameters.joinToString("&") {
        "${encode(it.name)}=${encode(it.value ?: "")}"
    }
}
