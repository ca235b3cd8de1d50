package com.intuit.uicomponents.edittext

/**
 * Contains valid input format type strings.
 */
enum class IDSInputFormatType {

    /**
     * Fallback for unmatched strings. It has no branch of its own, so the string "none" also
     * reaches it through else.
     */
    none,

    /**
     * Input format type for social security number.
     */
    ssn,

    /**
     * Input format type for social insurance number.
     */
    sin,

    /**
     * Input format type for phone number.
     */
    phone,

    /**
     * Input format type for date ordered day, then month, then year.
     */
    dateLittleEndian,

    /**
     * Input format type for date ordered month, then day, then year.
     */
    dateMiddleEndian,

    /**
     * Input format type for date ordered year, then month, then day.
     */
    dateBigEndian,

    /**
     * Input format type for time with 12 hour clock and AM indicator.
     */
    timeAM,

    /**
     * Input format type for time with 12 hour clock and PM indicator.
     */
    timePM,

    /**
     * Input format type for credit card number
     */
    paymentCard,

    /**
     * Input format type for credit card number with last four digits visible
     */
    paymentCardLastFourVisible,

    /**
     * Input format type for decimal currency.
     */
    currency,

    /**
     * Input format type for percent.
     */
    percent,

    /**
     * Input format type for password.
     */
    password,

    /*
     * Input format type for user defined format.
     */
    custom;

    companion object {
        /**
         * Returns a [IDSInputFormatType] of the given type string.
         */
        fun getType(typeString: String): IDSInputFormatType {
            // Each constant's name is the match key, so matching is exact and case-sensitive.
            // "ssn" gives ssn, but "SSN", an empty string or any unknown text gives none. Renaming
            // a constant changes the string it accepts.
            return when (typeString) {
                ssn.toString() -> ssn
                sin.toString() -> sin
                phone.toString() -> phone
                dateMiddleEndian.toString() -> dateMiddleEndian
                dateLittleEndian.toString() -> dateLittleEndian
                dateBigEndian.toString() -> dateBigEndian
                timeAM.toString() -> timeAM
                timePM.toString() -> timePM
                paymentCard.toString() -> paymentCard
                paymentCardLastFourVisible.toString() -> paymentCardLastFourVisible
                currency.toString() -> currency
                percent.toString() -> percent
                password.toString() -> password
                // A new constant needs its own branch here, or its name maps to none.
                custom.toString() -> custom
                else -> none
            }
        }
    }
}
