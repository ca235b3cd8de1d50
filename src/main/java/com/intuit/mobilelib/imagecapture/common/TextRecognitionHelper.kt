package com.intuit.mobilelib.imagecapture.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognizer

import java.util.concurrent.CountDownLatch

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class TextRecognitionHelper(private val textRecognizer: TextRecognizer, internal val timeoutInMillis: Long) {

    /**
     * Redacts only when exactly four points are given; any other count returns the input bitmap
     * itself. The points are fractions of the bitmap size, ordered top-left, top-right,
     * bottom-right, bottom-left.
     */
    private fun redactBitmap(bitmap: Bitmap, polygonPoints: List<PointF>): Bitmap {
        return if (polygonPoints.size == 4) {
            // Draws on a mutable copy, so the caller's bitmap is never painted on.
            val redactedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(redactedBitmap)
            val paint = Paint()
            paint.color = Color.rgb(0, 0, 0)

            // NOTE: Adding a small offset in this redaction
            val top = max(polygonPoints[0].y, polygonPoints[1].y) * bitmap.height * 1.05f
            val bottom = min(polygonPoints[2].y, polygonPoints[3].y) * bitmap.height * 0.95f
            val left = max(polygonPoints[0].x, polygonPoints[3].x) * bitmap.width * 1.05f
            val right = min(polygonPoints[1].x, polygonPoints[2].x) * bitmap.width * 0.95f

            val rectangle = RectF(left, top, right, bottom)
            canvas.drawRect(rectangle, paint)
            redactedBitmap
        } else {
            bitmap
        }
    }

    private fun rotateTextLines(
        textLines: List<Text.Line?>,
        orientation: Int,
        width: Int,
        height: Int
    ): List<RectF> {
        val textRects: MutableList<RectF> = ArrayList()
        for (i in textLines.indices) {
            val rect = (textLines[i] ?: continue).boundingBox
            var rotatedRect = RectF(rect)
            if (rect != null) {
                // A rotation of 0 leaves the box unchanged. A rotation of 180 turns it about the
                // bitmap centre.
                if (orientation == 0 || orientation == 180) {
                    val matrix = Matrix()
                    matrix.setRotate(orientation.toFloat(), width / 2f, height / 2f)
                    matrix.mapRect(rotatedRect)
                } else if (orientation == 90) {
                    // Swaps the axes and flips vertically about the centre, mapping the box back
                    // onto the unrotated bitmap.
                    rotatedRect = RectF(
                        rect.bottom.toFloat(),
                        rect.left.toFloat(),
                        rect.top.toFloat(),
                        rect.right.toFloat()
                    )
                    val matrix = Matrix()
                    matrix.setScale(1f, -1f, width / 2f, height / 2f)
                    matrix.mapRect(rotatedRect)
                } else {
                    rotatedRect = RectF(
                        rect.top.toFloat(),
                        rect.right.toFloat(),
                        rect.bottom.toFloat(),
                        rect.left.toFloat()
                    )
                    val matrix = Matrix()
                    matrix.setScale(-1f, 1f, width / 2f, height / 2f)
                    matrix.mapRect(rotatedRect)
                }
                textRects.add(rotatedRect)
            }
        }
        return textRects
    }

    private fun textRectListToCVRectData(
        rectList: List<RectF>?,
        width: Int,
        height: Int
    ): List<Array<Double>>? {
        if (rectList == null) return null
        val normalizedResult: MutableList<Array<Double>> = ArrayList()
        for (i in rectList.indices) {
            val left = rectList[i].left.toDouble()
            val top = rectList[i].top.toDouble()
            val right = rectList[i].right.toDouble()
            val bottom = rectList[i].bottom.toDouble()
            // Produces (x, y, w, h) as fractions. For example, a box from (100, 50) to (300, 150)
            // on a 1000x500 bitmap gives [0.1, 0.1, 0.2, 0.2].
            normalizedResult.add(
                arrayOf(
                    left / width,
                    top / height,
                    (right - left) / width,
                    (bottom - top) / height
                )
            )
        }
        return normalizedResult
    }

    /**
     * This method attempts to identify legible text both in a normal and rotated orientation, and
     * finally discards the result that has the fewer number of detected lines.
     *
     * @param textRecognizer the text recognizer
     * @param bitmap to find text lines in
     * @return the text line rectangles of the orientation with more detected lines
     */
    suspend fun detectTextLines(textRecognizer: TextRecognizer, bitmap: Bitmap): List<RectF> = listOf(
        GlobalScope.async { detectTextLines(textRecognizer, bitmap, orientation = 0) },
        GlobalScope.async { detectTextLines(textRecognizer, bitmap, orientation = 90) }
    ).awaitAll().sortedByDescending { it.size }.first()

    /**
     * Function to get textRectList from the text recognizer
     * @return List of RectData<(x0, y0, w, h)>
     * Rect data is a list of double numbers
     * With origin at top-left and normalized by the width and height of the image in question
     * @param bitmap of the image in question
     * @param polygonPoints list of polygon points
     */
    @Throws(TimeoutCancellationException::class)
    fun getTextRectList(bitmap: Bitmap, polygonPoints: List<PointF>): List<Array<Double>>? {
        var textRectList: List<Array<Double>>? = null

        // Started in GlobalScope, so it is not a child of the timeout below. The timeout only
        // stops the wait and throws; it does not stop this work.
        val async = GlobalScope.async {
            val redactedBitmap: Bitmap? = redactBitmap(bitmap, polygonPoints)
            if (redactedBitmap == null) {
                return@async null
            }
            val textLines: List<RectF> =
                (detectTextLines(textRecognizer, redactedBitmap))
            return@async textRectListToCVRectData(
                textLines,
                redactedBitmap.width, redactedBitmap.height
            )
        }

        runBlocking {
            withTimeout(timeoutInMillis) {
                textRectList = async.await()
            }
        }

        return textRectList
    }

    /**
     * This method utilizes the [TextRecognizer] to scan a bitmap in
     * search of the bounding boxes of text lines.
     * @param textRecognizer the text recognizer
     * @param bitmap to process and find text lines in
     * @param orientation of the bitmap
     * @return list of text line rectangles
     */
    private fun detectTextLines(textRecognizer: TextRecognizer, bitmap: Bitmap, orientation: Int): List<RectF> {
        // ML Kit accepts only rotations of 0, 90, 180 or 270 degrees.
        val inputImage = InputImage.fromBitmap(bitmap, orientation)
        val latch = CountDownLatch(1)
        val textLines: ArrayList<Text.Line> = ArrayList()
        textRecognizer.process(inputImage)
            .addOnSuccessListener { firebaseVisionText ->
                for (block in firebaseVisionText.textBlocks) {
                    for (line in block.lines) {
                        textLines.add(line)
                    }
                }
                latch.countDown()
            }
            .addOnFailureListener { latch.countDown() }
        // Blocks until a listener fires. Listeners added this way run on the main thread by
        // default, so this wait must not run there. A failure also counts down, which gives an
        // empty list.
        latch.await()
        return rotateTextLines(textLines, orientation, bitmap.width, bitmap.height)
    }
}
