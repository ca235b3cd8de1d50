package com.intuit.spc.authorization.handshake.internal

/**
 * IDS offering IDs and offering specific configuration
 */
object Offerings {
    // Intuit products
    const val mintOfferingId = "Intuit.ifs.mint.2"
    /**
     * Two TSheets IDs exist; Product and the local authentication check use only the Android one.
     */
    const val tsheetsOfferingId = "Intuit.qbshared.tsheets"
    const val tsheetsAndroidOfferingId = "Intuit.qbshared.tsheets.android"
    const val quickbooksOfferingId = "Intuit.sbg.qbm.qbmandroid"
    const val turboOfferingId = "Intuit.tax.openplatformnativeapps.turboandroid"
    const val turboTaxOfferingId = "intuit.cg.turbotax_universal_android"
    const val turboTaxCanadaOfferingId = "Intuit.filing.turbotaxcanadaandroid"
    const val quickbooksSelfEmployedOfferingId = "Intuit.smallbusiness.qbself-employed.qbse.android"
    const val quickbooksMoneyOfferingId = "Intuit.payments.apps.qbmoneyandroid"
    const val quickbooksPayrollOfferingId = "Intuit.platform.iopm.iopmclientandroid"
    const val quickbooksZeroPaperOfferingId = "Intuit.smallbusiness.quickbookszeropaper.android"
    const val quickbooksGoPaymentOfferingId = "Intuit.sbg.gp.gpandroid"

    /**
     * The fallback mint NNL signature
     */
    private const val mintNnlFallbackSignature =
        "30820248308201b102044b9585ea300d06092a864886f70d0101040500306b310b300906035504061302555331" +
                "0b3009060355040813024341311630140603550407130d4d6f756e7461696e20566965773111300f0603550" +
                "40a13084d696e742e636f6d3111300f060355040b13084d696e742e636f6d3111300f060355040313084d69" +
                "6e742e636f6d301e170d3130303330383233313930365a170d3337303732343233313930365a306b310b3009" +
                "060355040613025553310b3009060355040813024341311630140603550407130d4d6f756e7461696e2056696" +
                "57731113" +

                "00f060355040a13084d696e742e636f6d3111300f060355040b13084d696e742e636f6d311130" +
                "0f060355040313084d696e742e636f6d30819f300d06092a864886f70d010101050003818d0030818902818" +
                "100e84650dfb93e192af542f8ee36912e51f7315d27c5860dc3a80899263d06f51d088fe446daeaecb12748" +
                "8c7611a6814dfed4ffd9b8c4635ac15f3609d28975264c1eed8acf29fcdfad87d94af81793963c294b915d08" +
                "3624a57d4b0cec5fc8f16d459d355440c24f62d07519b44114c8d4b987d1e2b08cb5e0d28106ed2f0f8102030" +
                "10001300d06092a864886f70d0101040500038181006" +

                "58f7ee80001e5fecaa4300464b4018e2c3b923d" +
                "36e25214eaa163e16ee5b463e4ac91169b5d9efde969ec73318a2c038dfaa4cffd53e7b41543d35a7c8daf8e7" +
                "a07cf4411e90f358" +

                "c912282d571879bf01810d59656176899f49ceccd0ee4ae6cdc0318436faa423da09b" +
                "cb81e310f73937a5048738565e6fd94e81c3e1b4c0"

    /**
     * Only mint has a fallback signature, matched ignoring case; every other offering yields null.
     */
    fun getNnlFallbackSignature(offeringId: String): String? {
        return when {
            offeringId.equals(mintOfferingId, ignoreCase = true) -> mintNnlFallbackSignature
            else -> null
        }
    }

    /**
     * Check if an offering id is one of the tax related offering ids.
     *
     * @param offeringId offeringId to check
     * @return true if offeringId is one of the tax offering ids
     */
    fun isTaxOfferingId(offeringId: String): Boolean {
        // Both comparisons ignore case, so IDs that differ only in letter case still match.
        return offeringId.equals(turboTaxOfferingId, ignoreCase = true) ||
            offeringId.equals(turboTaxCanadaOfferingId, ignoreCase = true)
    }

    /**
     * Check if an offering id is the United States tax offering id.
     *
     * @param offeringId offeringId to check
     * @return true if offeringId is the United States tax offering id
     */
    fun isUnitedStatesTaxOffering(offeringId: String): Boolean {
        // The Canada ID returns false here, although isTaxOfferingId accepts it.
        return offeringId.equals(turboTaxOfferingId, ignoreCase = true)
    }

    /**
     * Check if an offering id supports local authentication on network failure.
     *
     * @param offeringId offeringId to check
     * @return true if offeringId allows local authentication on network failure
     */
    fun canUseLocalAuthenticationOnNetworkFailure(offeringId: String): Boolean {
        // Only TSheets Android and mint may fall back to local authentication; every other
        // offering returns false.
        return offeringId.equals(tsheetsAndroidOfferingId, ignoreCase = true) ||
                offeringId.equals(mintOfferingId, ignoreCase = true)
    }

    /**
     * The product's offering IDs and referrer group
     */
    enum class Product(val offeringId: String, val productReferrerGroup: String) {
        /**
         * Referrer groups are not unique: both TurboTax entries map to "tt" and five QuickBooks
         * entries map to "qb". A group cannot be mapped back to one offering.
         */
        MINT(mintOfferingId, "mt"),
        T_SHEETS(tsheetsAndroidOfferingId, "ts"),
        TURBO(turboOfferingId, "tb"),
        TURBOTAX(turboTaxOfferingId, "tt"),
        TURBOTAX_CANADA(turboTaxCanadaOfferingId, "tt"),
        QUICKBOOKS(quickbooksOfferingId, "qb"),
        QUICKBOOKS_SELF_EMPLOYED(quickbooksSelfEmployedOfferingId, "qb"),
        QUICKBOOKS_MONEY(quickbooksMoneyOfferingId, "qb"),
        QUICKBOOKS_PAYROLL(quickbooksPayrollOfferingId, "qb"),
        QUICKBOOKS_GO_PAYMENT(quickbooksGoPaymentOfferingId, "qb"),
        QUICKBOOKS_ZERO_PAPER(quickbooksZeroPaperOfferingId, "zp"),
        ;

        /**
         * An offering ID missing from this enum gets no referrer group.
         */
        companion object {

            /**
             * Return the productReferrer for the given offering id.
             *
             * If offering id isn't found, null will be returned.
             */
            fun forOfferingId(offeringId: String): String? {
                // Unlike the checks above, this match is case-sensitive, so "intuit.ifs.mint.2"
                // returns null. The first matching entry wins.
                values().forEach {
                    if (it.offeringId == offeringId) {
                        return it.productReferrerGroup
                    }
                }

                return null
            }
        }
    }
}
