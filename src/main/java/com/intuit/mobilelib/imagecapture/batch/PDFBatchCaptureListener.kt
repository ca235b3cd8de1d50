package com.intuit.mobilelib.imagecapture.batch

import com.intuit.mobilelib.imagecapture.ImagePreviewListener

/**
 * A preview listener that takes the batch as one PDF.
 */
interface PDFBatchCaptureListener : ImagePreviewListener {
    fun onPdfDocumentForBatchCapturedImages(pdfResponse: PdfResponse?)
}
