package com.intuit.uicomponents.edittext

/**
 * Contains valid input mask type strings.
 */
enum class IDSInputMaskType {

    none,

    /**
     * Input mask type formatting occurs instantly.
     */
    immediate,

    /**
     * Input mask type formatting occurs after the [EditText] loses focus.
     */
    delayed;

    companion object {
        /**
         * Returns a [IDSInputMaskType] of the given type string.
         */
        fun getType(typeString: String): IDSInputMaskType {
            // Matching is exact and case-sensitive. "Immediate", an empty or unknown string, and
            // "none" itself all give none.
            return when (typeString) {
                immediate.toString() -> immediate
                delayed.toString() -> delayed
                else -> none
            }
        }
    }
}
