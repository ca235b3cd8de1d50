package com.intuit.uicomponents.interfaces

/**
 * An interface for all IDS checkmark views.
 */
interface IDSCheckmarkInterface {
    /**
     * Sets how the IDS checkmark ends.
     *
     * @param endWith The IDS checkmark EndsWith value.
     */
    fun setEndWith(endWith: EndsWith)

    /**
     * Returns the IDS checkmark EndsWith value.
     *
     * @return The IDS checkmark EndsWith value.
     */
    fun getEndWith(): EndsWith

    /**
     * The enum values of EndsWith.
     */
    enum class EndsWith {
        /**
         * Unlike the other IDS enums, this one has no string lookup. valueOf needs the exact name
         * and throws on anything else.
         */
        none,
        checkmark,
        filledCheckmark
    }
}
