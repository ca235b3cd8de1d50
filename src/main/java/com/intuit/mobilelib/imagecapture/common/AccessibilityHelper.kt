/*
 * Turns crop-corner bit flags and rotation angles into spoken announcements and content
 * descriptions, all read from the Context's string resources. Both crop-point methods first remap
 * the flag through getCropPointAdjustedVertex, so the text names the corner as it is displayed
 * after rotation.
 */
package com.intuit.mobilelib.imagecapture.common

import android.content.Context
import android.view.View
import com.intuit.mobilelib.imagecapture.R

class AccessibilityHelper(val context: Context) {

    fun announceCropPointMoved(view: View, vertex: Int, rotation: Int) {
        var vertexAdjusted = getCropPointAdjustedVertex(vertex, rotation)
        // A flag other than 2, 4, 8 or 16 after adjustment yields an empty string, which is still
        // passed to announceForAccessibility.
        var announcedContentDesc = when (vertexAdjusted) {
            2 -> context.getString(R.string.crop_point_adjust_top_left)
            4 -> context.getString(R.string.crop_point_adjust_bottom_left)
            8 -> context.getString(R.string.crop_point_adjust_bottom_right)
            16 -> context.getString(R.string.crop_point_adjust_top_right)
            else -> ""
        }
        view.announceForAccessibility(announcedContentDesc)
    }

    fun setCropPointContentDescription(view: View, vertex: Int, rotation: Int) {
        var vertexAdjusted = getCropPointAdjustedVertex(vertex, rotation)
        // Same corner mapping as announceCropPointMoved but with the static labels; an unknown
        // flag sets an empty description.
        view.contentDescription = when (vertexAdjusted) {
            2 -> context.getString(R.string.crop_point_top_left)
            4 -> context.getString(R.string.crop_point_bottom_left)
            8 -> context.getString(R.string.crop_point_bottom_right)
            16 -> context.getString(R.string.crop_point_top_right)
            else -> ""
        }
    }

    fun setRotateButtonContentDescription(rotateBtn: View, rotation: Int) {
        val description: String
        // Examples: rotation 0 gives 90, -90 gives 180, -180 gives 270, and -270 or 90 give 360 %
        // 360 = 0, which picks the text without a number.
        var rotationUnit = Math.abs(rotation - 90) % 360
        description = when (rotationUnit) {
            0 -> context.getString(R.string.preview_rotate_description3)
            else -> {
                context.getString(R.string.preview_rotate_description2, rotationUnit)
            }
        }
        rotateBtn.contentDescription = description
    }

    // The vertex is a corner bit flag (2, 4, 8, 16); rotation shifts it to the corner it is displayed as.
    private fun getCropPointAdjustedVertex(vertex: Int, rotation: Int): Int {
        var vertexAdjusted = vertex;
        when (rotation) {
            -90 -> {
                vertexAdjusted = vertex shl 1
            }
            -180 -> {
                vertexAdjusted = vertex shl 2
            }
            -270 -> {
                vertexAdjusted = vertex shr 1
            }
        }
        // Wraps the shift around the four flags: 16 at -90 becomes 32, then 2; 2 at -270 becomes
        // 1, then 16. Any rotation other than -90, -180 or -270 leaves the flag as given.
        if (vertexAdjusted > 16) {
            vertexAdjusted = vertexAdjusted shr 4
        } else if (vertexAdjusted < 2) {
            vertexAdjusted = vertexAdjusted shl 4
        }
        return vertexAdjusted;
    }
}
