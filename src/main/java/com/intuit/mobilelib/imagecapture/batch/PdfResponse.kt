/*
 * Reports a PDF result as either a nullable document or an error message.
 */
package com.intuit.mobilelib.imagecapture.batch

import android.graphics.pdf.PdfDocument

sealed class PdfResponse {
    data class Success(val pdfDocument: PdfDocument?): PdfResponse()
    data class Error(val errorMessage: String): PdfResponse()
}
