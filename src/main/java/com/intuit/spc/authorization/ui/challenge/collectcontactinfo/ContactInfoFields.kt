/*
 * Enumerates the three contact fields that this challenge collects.
 */
package com.intuit.spc.authorization.ui.challenge.collectcontactinfo

internal enum class ContactInfoFields {
    PHONE,
    USERNAME,
    EMAIL
}
