package com.intuit.uicomponents.interfaces

import android.net.Uri

/**
 * An interface to all IDS classes that are Button views.
 */
interface IDSButtonInterface {
    /**
     * Sets the ButtonType for an IDS button.
     *
     * @param type The ButtonType.
     */
    fun setType(type: ButtonType)

    /**
     * Returns the ButtonType for an IDS button.
     *
     * @return ButtonType.
     */
    val type: ButtonType

    /**
     * Sets the ButtonSize for an IDS button.
     *
     * @param size The ButtonSize.
     */
    fun setSize(size: ButtonSize)

    /**
     * Returns the ButtonSize for an IDS button.
     *
     * @return ButtonSize.
     */
    val size: ButtonSize

    /**
     * Sets whether the IDS button is processing or not, displaying the progressbar in the button.
     *
     * @param processing A boolean expressing if the buttons is processing.
     */
    fun setProcessing(processing: Boolean)

    /**
     * Returns if the IDS button is processing.
     *
     * @return A boolean expressing if the button is processing.
     */
    val processing: Boolean

    /**
     * Sets the IconPosition for an IDS button with associated icon.
     *
     * @param iconPosition The IconPosition.
     */
    fun setIconPosition(iconPosition: IconPosition)

    /**
     * Returns the IconPosition for an IDS button with associated icon.
     *
     * @return IconPosition.
     */
    fun getIconPosition(): IconPosition

    /**
     * Sets the icon Uri for an IDS button with associated icon.
     *
     * @param iconUri The icon Uri.
     */
    fun setIconUri(iconUri: Uri?)

    /**
     * Returns the icon Uri for an IDS button with associated icon.
     *
     * @return icon Uri.
     */
    fun getIconUri(): Uri?

    /**
     * The enum value of a Button type.
     */
    enum class ButtonType {
        // getType returns this for any unmatched or null string. A new constant therefore needs
        // its own branch there.
        primaryButton,
        secondaryButtonSolid,
        secondaryButtonGhost,
        secondaryButtonBranded,
        tertiaryButton,
        specialUseButton,
        destructiveButtonSolid,
        destructiveButtonTransparent,
        primaryFloatingActionButton,
        secondaryFloatingActionButton,
        iconButton,
        iconControlButton,
        persistentButton;

        // getType accepts a nullable string and never returns null, so callers need no null check
        // on the result.
        companion object {
            /**
             * Returns the [IDSButtonInterface.ButtonType] of the given type string.
             */
            fun getType(
                typeString: String?
            ) = when (typeString) {
                // primaryButton has no branch. Null, empty, unknown or differently cased strings,
                // and "primaryButton" itself, all fall to else.
                secondaryButtonSolid.toString() -> secondaryButtonSolid
                secondaryButtonGhost.toString() -> secondaryButtonGhost
                secondaryButtonBranded.toString() -> secondaryButtonBranded
                tertiaryButton.toString() -> tertiaryButton
                specialUseButton.toString() -> specialUseButton
                destructiveButtonSolid.toString() -> destructiveButtonSolid
                destructiveButtonTransparent.toString() -> destructiveButtonTransparent
                primaryFloatingActionButton.toString() -> primaryFloatingActionButton
                secondaryFloatingActionButton.toString() -> secondaryFloatingActionButton
                iconButton.toString() -> iconButton
                iconControlButton.toString() -> iconControlButton
                persistentButton.toString() -> persistentButton
                else -> primaryButton
            }
        }

    }

    enum class IconPosition {
        left,
        right;

        companion object {
            /**
             * Returns the [IDSButtonInterface.IconPosition] of the given side string.
             */
            fun getSide(
                sideString: String?
            ): IconPosition {
                // Only the exact string "right" selects right. Null or anything else, including
                // "Right", gives left.
                return when (sideString) {
                    right.toString() -> right
                    else -> left
                }
            }
        }
    }

    /**
     * The enum value of a Button size.
     */
    enum class ButtonSize {
        /**
         * Standard is the fallback of getSize. These names are capitalized, unlike ButtonType and
         * IconPosition, so callers must pass "Mini" exactly.
         */
        Standard,
        Mini;

        companion object {
            /**
             * Returns the [IDSButtonInterface.ButtonSize] of the given size string.
             */
            fun getSize(
                sizeString: String?
            ): ButtonSize {
                // Matching is case-sensitive, so "mini", null or unknown strings give Standard.
                return when (sizeString) {
                    Mini.toString() -> Mini
                    else -> Standard
                }
            }
        }
    }
}
