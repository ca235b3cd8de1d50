package com.intuit.iip.common

import java.util.Locale

/**
 * Get the formatted default locale (i.e for France it is fr-fr, for Canada fr-ca, for US en-us).
 * Set the lowercase flag to false to keep the country in upper case, i.e fr-FR or en-US
 */
fun Locale.getFormattedLocale(isLowercase: Boolean = true): String {
    return if (isLowercase)
        // Underscores become hyphens, so a default locale of en_US yields en-us here.
        return Locale.getDefault().toString().replace("_", "-").lowercase(Locale.getDefault())
    else
        return Locale.getDefault().toString().replace("_", "-")
}
