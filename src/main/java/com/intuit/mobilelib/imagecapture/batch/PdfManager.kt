/*
 * Builds a grayscale multi-page PDF from image items and keeps the outcome in companion-level
 * state shared by all callers. createPDF takes each item's bytes from the item or from the capture
 * file manager and caches fetched bytes back on the item. It then decodes each image, grayscales
 * it and draws it as one page sized to the bitmap. It stores in pdfResponse either a Success
 * holding the still-open PdfDocument or an Error. On success it also records the build time and
 * the written size. pdfResponse is lateinit, so getPdfResponse and closePdfDocument need createPDF
 * to have run first.
 */
package com.intuit.mobilelib.imagecapture.batch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument

import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotHelpers

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.io.ByteArrayOutputStream

class PdfManager private constructor() {
    companion object {
        @JvmStatic
        var instance: PdfManager? = null
            /**
             * Synchronized lazy creation, so concurrent first reads share one instance; assigning
             * null makes the next read build a new one.
             */
            @Synchronized get() {
                if (field == null) {
                    field = PdfManager()
                }
                return field
            }
            set(value) {
                field = value
            }

        /**
         * Set only on success, already completed with the byte count of the written document.
         */
        lateinit var PDFSizeInBytes: Deferred<Long>
        lateinit var pdfResponse: PdfResponse
        var timeToCreateThePDF: Long = 0
    }

    /**
     * Only a Success result holds a document to close; an Error leaves nothing to release.
     */
    fun closePdfDocument() {
        (pdfResponse as? PdfResponse.Success)?.let {
            it.pdfDocument?.close()
        }
    }

    fun getPdfResponse(): PdfResponse = pdfResponse


    internal fun createPDF(imageList: List<PDFDataItem>, utils: Utils) {
        var openDocument: PdfDocument? = null
        try {
            val startTime = System.currentTimeMillis()
            val pdfDocument = PdfDocument().also { openDocument = it }
            // Page numbers start at 1 from the list index, and bytes fetched by id are kept on the
            // item for later calls.
            imageList.forEachIndexed { index, pdfDataItem ->
                val imageBytes = pdfDataItem.byteArray ?: ImageCaptureInitializer.getImageCaptureFileManager().getSubmittedByteArrayWithIdForPDF(pdfDataItem.id).also {
                    pdfDataItem.byteArray = it
                }

                val imageBitmap: Bitmap? = imageBytes?.let { utils.byteToBitmap(it) }

                // Any page that fails to load ends the whole build with an Error, and pages
                // already drawn are discarded with the closed document.
                if (imageBitmap == null) {
                    pdfDocument.close()
                    pdfResponse = PdfResponse.Error("Error while access image from db")
                    return
                } else {
                    val grayscaledBitmap = ScanbotHelpers.getInstance().grayscaleBitmap(imageBitmap, Bitmap.Config.RGB_565, false)
                    if (grayscaledBitmap == null) {
                        pdfDocument.close()
                        pdfResponse = PdfResponse.Error("Error while converting image to grayscale")
                        return
                    } else {
                        // The page takes the bitmap's pixel size, so a 1200x1600 image becomes a
                        // 1200x1600 page.
                        val pageInfo = PdfDocument.PageInfo.Builder(grayscaledBitmap.width, grayscaledBitmap.height, index + 1).create()
                        val page = pdfDocument.startPage(pageInfo)
                        val canvas: Canvas = page.canvas
                        canvas.drawBitmap(grayscaledBitmap, 0F, 0F, null)
                        pdfDocument.finishPage(page)

                        // Recycled right after its page is finished, as the drawn page no longer
                        // needs the bitmap.
                        grayscaledBitmap.recycle()
                    }
                }
            }

            // With an empty list, both counts are 0, so an empty document is still returned as
            // Success.
            if (imageList.size == pdfDocument.pages.size) {
                timeToCreateThePDF = System.currentTimeMillis() - startTime
                // Measured before the document is handed on, as its receiver may close it.
                PDFSizeInBytes = CompletableDeferred(ByteArrayOutputStream().also { pdfDocument.writeTo(it) }.size().toLong())
                pdfResponse = PdfResponse.Success(pdfDocument)
                return
            } else {
                pdfDocument.close()
                pdfResponse = PdfResponse.Error("Some pages are missing")
                return
            }
        } catch (e: OutOfMemoryError) {
            // runCatching keeps a failing close from replacing the memory Error set below.
            runCatching { openDocument?.close() }
            pdfResponse = PdfResponse.Error("PDF process is consuming too much memory")
            return
        }

    }
}
