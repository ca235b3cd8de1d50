package com.intuit.mobilelib.imagecapture.common

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

import com.google.mlkit.vision.text.TextRecognizer
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotHelpers

import java.io.File

/**
 * Turns crop quadrilaterals into cropped bitmaps and derives corner quads, always paired with the
 * Rect of the image they were measured against.
 */
class CropPointHelper constructor(
    val utils: Utils,
    val contextUtils: ContextUtils,
    val scanbotHelpers: ScanbotHelpers,
    val textRecognizer: TextRecognizer,
) {

    fun applyCropPoints(byteArray: ByteArray?, cropQuad: QuadrilateralF): Bitmap? {
        val bitmap = byteArray?.let { utils.byteToBitmap(it) }
        return applyCropPoints(bitmap, cropQuad)
    }

    fun applyCropPoints(file: File, cropQuad: QuadrilateralF): Bitmap? {
        val bitmap = utils.fileToBitmap(file)
        return applyCropPoints(bitmap, cropQuad)
    }

    fun applyCropPoints(bitmap: Bitmap?, cropQuad: QuadrilateralF): Bitmap? {
        if (bitmap != null) {
            val originalImageRect = utils.getImageRect(bitmap)

            val normalizedCropPoint = utils.normalizedCropPoint(originalImageRect, cropQuad)
            // A null normalized quad makes the crop return null, the same as an undecodable input.
            if (normalizedCropPoint != null) {
                val pointfList = utils.convertQuadToPointList(normalizedCropPoint)
                // The filter argument is passed as "None" on every crop made here.
                return scanbotHelpers.filterAndCropWithBounds(bitmap, pointfList, "None")
            }
        }
        return null
    }

    fun getCornerPoints(byteArray: ByteArray): Pair<Rect, QuadrilateralF> {
        val bitmap = utils.byteToBitmap(byteArray)
        // Throws NullPointerException when the bytes can't be decoded, whereas the File overload
        // returns null.
        return bitmap?.let { getCornerPoints(bitmap) }!!
    }

    fun getCornerPoints(file: File): Pair<Rect, QuadrilateralF>? {
        val bitmap = utils.fileToBitmap(file)
        return bitmap?.let { getCornerPoints(bitmap) }
    }

    /**
     * Initial set of the corner points
     * It should be initialized with full size region of the bitmap
     *
     * @param bitmap
     */
    fun getCornerPoints(bitmap: Bitmap): Pair<Rect, QuadrilateralF> {
        val width = bitmap.width
        val height = bitmap.height
        val imageRect = utils.getImageRect(bitmap)
        // Spans the whole bitmap, e.g. 0,0 to 1200,1600 for a 1200x1600 image.
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val quad = QuadrilateralF(rect)
        return Pair(imageRect, quad)
    }

    /**
     * Loads the bitmap from [file] and performs Cropping Point detection on it.
     * Returns null if the file can't be decoded.
     */
    fun performCropPointDetection(file: File): Pair<Rect, QuadrilateralF>? {
        val bitmap = utils.fileToBitmap(file)
        return bitmap?.let {
            performCropPointDetection(bitmap)
        }
    }

    /**
     * Performs Cropping Point detection on the bitmap image
     * the [ScanbotHelpers] tries to detect the edge; a detected
     * [QuadrilateralF] is scaled to the image rect and used if valid,
     * otherwise the full size corner points are returned.
     *
     * @param bitmap
     */
    fun performCropPointDetection(bitmap: Bitmap): Pair<Rect, QuadrilateralF> {
        // The full-size quad is built first so it can serve as the fallback.
        val (rect, quad) = getCornerPoints(bitmap)
        val pointList = scanbotHelpers.getPoints(bitmap, textRecognizer)
        val normalizedPointF = utils.normalizedCropPointList(utils.getImageRect(bitmap), pointList)
        val detectedQuadrilateralF = utils.convertPointListToQuad(normalizedPointF)
        val detectedQuadrilateralF1 =
            detectedQuadrilateralF?.let { utils.scaleCropPointToQuad(rect, it) }
        // Falls back to the full-size quad when nothing is detected or the detected quad fails
        // validate().
        if (detectedQuadrilateralF1 != null) {
            if (detectedQuadrilateralF1.validate()) {
                return Pair(rect, detectedQuadrilateralF1)
            }
        }
        return Pair(rect, quad)
    }

    /**
     * Scale the [cropPoints] based on the [targetImageRect]
     * The scaling factor is the ratio between
     * the original bitmap [Rect] and the [targetImageRect]
     * The [Pair.second] is a new [QuadrilateralF]
     */
    fun scaleCropPointToTargetImageRect(
        cropPoints: Pair<Rect, QuadrilateralF>,
        targetImageRect: Rect,
    ): Pair<Rect, QuadrilateralF> {
        val (sourceImageRect, cropQuad) = cropPoints
        val width = sourceImageRect.right - sourceImageRect.left
        val height = sourceImageRect.bottom - sourceImageRect.top
        val newWidth = targetImageRect.right - targetImageRect.left
        val newHeight = targetImageRect.bottom - targetImageRect.top
        // Source-to-target ratio; dividing by it maps into the target. With a 4000x3000 source and
        // a 1000x750 target, sw = sh = 4 and (2000,1500) becomes (500,375). A zero-width or
        // zero-height target gives an infinite ratio rather than an exception.
        val sw = width.toFloat() / newWidth.toFloat()
        val sh = height.toFloat() / newHeight.toFloat()
        val newQuad = QuadrilateralF(cropQuad)
        newQuad.topLeft.x = newQuad.topLeft.x.div(sw)
        newQuad.topLeft.y = newQuad.topLeft.y.div(sh)
        newQuad.topRight.x = newQuad.topRight.x.div(sw)
        newQuad.topRight.y = newQuad.topRight.y.div(sh)
        newQuad.bottomLeft.x = newQuad.bottomLeft.x.div(sw)
        newQuad.bottomLeft.y = newQuad.bottomLeft.y.div(sh)
        newQuad.bottomRight.x = newQuad.bottomRight.x.div(sw)
        newQuad.bottomRight.y = newQuad.bottomRight.y.div(sh)
        return Pair(targetImageRect, newQuad)
    }
}
