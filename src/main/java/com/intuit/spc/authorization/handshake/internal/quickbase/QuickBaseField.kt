/*
 * Pairs a numeric field id with the string value sent as text.
 */
package com.intuit.spc.authorization.handshake.internal.quickbase

internal open class QuickBaseField(
    val id: Int,
    val value: String
) {

}
