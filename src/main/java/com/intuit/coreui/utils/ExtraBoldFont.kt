/*
 * Marker span that holds the font resource a closing extra-bold tag applies.
 */
package com.intuit.coreui.utils

internal data class ExtraBoldFont(val fontId: Int)
