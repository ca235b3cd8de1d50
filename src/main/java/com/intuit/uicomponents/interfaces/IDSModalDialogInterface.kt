package com.intuit.uicomponents.interfaces

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDialog

/**
 * An interface to all IDS classes that are Modal Dialog views. This interface helps define shared
 * attributes.
 */
interface IDSModalDialogInterface {

    /**
     * An interface to the given model dialog type that applies all the given attributes.
     */
    fun apply(dialog: AppCompatDialog)

    /**
     *  Used when an image is provided in a header and gives the size of the image
     *
     *  @param NONE a header image isn't used.
     *  @param SMALL_ICON a small icon is used in the header image.
     *  @param MEDIUM_ICON a medium icon is used.
     *  @param LARGE_IMAGE a large image is used.
     */
    enum class HeaderImageSize {
        NONE,
        SMALL_ICON,
        MEDIUM_ICON,
        LARGE_IMAGE
    }

    /**
     *  Used to indicate the alignment of the header text
     *
     *  @param LEFT aligns header text to the left
     *  @param CENTER aligns header text to the center
     */
    enum class HeaderAlignment {
        /**
         * CENTER is declared first, so it has ordinal 0 although the KDoc lists LEFT first.
         * Reordering changes ordinal and values() order.
         */
        CENTER,
        LEFT
    }

    /**
     *  Used to give padding the layout around the header
     *
     *  @param NONE
     *  @param BOTTOM
     */
    enum class HeaderLayoutPaddingType {
        NONE,
        BOTTOM,
    }

    /**
     *  Used to give padding to the layout around the content
     *
     *  @param NONE
     *  @param TOP
     *  @param BOTTOM
     *  @param TOP_BOTTOM
     */
    enum class ContentLayoutPaddingType {
        NONE,
        TOP,
        BOTTOM,
        TOP_BOTTOM
    }

    /**
     *  Used to indicate the alignment of the content text
     *  @param CENTER
     *  @param LEFT
     */
    enum class ContentTextAlignment {
        CENTER,
        LEFT
    }

    /**
     *  Used to indicate the layout of the CTA Area
     *  @param VERTICAL CTAs are arranged vertically
     *  @param HORIZONTAL CTAs are arranged horizontally
     */
    enum class CTAButtonOrientation {
        /**
         * Declaration order differs from the KDoc here too: HORIZONTAL is ordinal 0.
         */
        HORIZONTAL,
        VERTICAL
    }

    /**
     *  Used to indicate the type of button
     *  @param PRIMARY button will use primaryButton type button
     *  @param SECONDARY button will use secondaryButtonSolid type button
     *  @param DISMISSIVE button will use tertiaryButton type button
     */
    enum class CTAButtonType {
        /**
         * These dialog enums have no string lookup or fallback. valueOf throws
         * IllegalArgumentException on an unknown name.
         */
        PRIMARY,
        SECONDARY,
        DISMISSIVE
    }

    /**
     *  Used to the give padding the layout around the CTA
     *
     *  @param NONE
     *  @param TOP
     */
    enum class CTALayoutPaddingType {
        NONE,
        TOP,
    }

    /**
     * Used to check which button was clicked
     *
     *  @param dialog the dialog whose button was clicked
     *  @param which the type of the clicked button
     */
    fun interface OnClickListener {
        /**
         * which is a CTAButtonType, not one of DialogInterface's int button constants. As a fun
         * interface, this listener can be passed as a Kotlin lambda.
         */
        fun onClick(dialog: DialogInterface, which: CTAButtonType)
    }
}
