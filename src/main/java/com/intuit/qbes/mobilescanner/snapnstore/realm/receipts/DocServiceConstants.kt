/*
 * Holds process-wide settings and session values that the upload client and its interceptors read.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

class DocServiceConstants {

    companion object {
        lateinit var attachmentDocType: String
        val attachmentOfferingId = "YOUR_APP_OFFERING_ID"
        val attachmentOfferingIdJson = "YOUR_APP_OFFERING_ID"
        const val attachmentOCROfferId = "YOUR_OCR_OFFERING_ID"
        var selectedRealmId = ""
        var autoUpload: Boolean = false
        var selectedCompanyName=""
        /**
         * Must be assigned before the first upload, because reading an unset lateinit throws.
         */
        lateinit var category: String
        const val country = "US"
        const val dateTimePattern: String="yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        /**
         * 24 × 60 × 60 × 1000 milliseconds.
         */
        const val dayinMillisec=86400000

        const val historyScreenAfterUpload="HistoryScreenAfterUpload"

        var userID:String=""
        var pseudonymUserId=""
    }
}
