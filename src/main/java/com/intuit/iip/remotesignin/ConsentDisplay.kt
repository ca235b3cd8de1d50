/*
 * Gson model of the consent-display JSON: a template name plus its parameters.
 */
package com.intuit.iip.remotesignin

import com.google.gson.annotations.SerializedName

internal data class ConsentDisplay(
    @SerializedName("templateName")
    val templateName: String,
    @SerializedName("templateParameters")
    val templateParameters: TemplateParameters
)
