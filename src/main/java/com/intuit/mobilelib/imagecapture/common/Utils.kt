/*
 * Collects stateless helpers for a capture flow. They encode and decode JPEG bytes at the
 * configured quality, convert crop corners between pixel and 0..1 coordinates, downsample or
 * rescale images to a pixel-count budget, map EXIF orientation to angles, report sizes in MB and
 * write images or PDFs to external storage. generateFinalImageOutput chains several of them: it
 * measures the bytes, takes or builds a full-frame crop, normalizes it and flattens it to a
 * clockwise point list. It then hands that list to the vendor filter-and-crop call, then decodes
 * and re-encodes the result. The compression quality is read from ImageCaptureInitializer on every
 * call, not cached.
 */
package com.intuit.mobilelib.imagecapture.common

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.media.ExifInterface
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.view.WindowManager

import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotHelpers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class Utils {
  /**
   * A null bitmap returns null; otherwise the JPEG quality comes from the current capture config.
   */
  fun bitmapToByteArray(bitmap: Bitmap?): ByteArray? {
    if (bitmap == null) return null
    val stream = ByteArrayOutputStream()
    val imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig()

    bitmap.compress(
      Bitmap.CompressFormat.JPEG,
      imageCaptureConfig.jpegCompressionFactor,
      stream
    )
    return stream.toByteArray()
  }

  fun byteToBitmap(data: ByteArray?): Bitmap? {
    if (data == null) {
      return null
    }
    return BitmapFactory.decodeByteArray(
      data, 0, data.size
    )
  }

  /**
   * Returns 1 when neither side exceeds the request; otherwise the result can go one doubling past
   * it, e.g. 4000x3000 with 1000x1000 gives 1, 2, then 4, decoding to 1000x750.
   */
  fun calculateInSampleSize(
    width: Int,
    height: Int,
    reqWidth: Int,
    reqHeight: Int
  ): Int {
    var inSampleSize = 1

    if (height > reqHeight || width > reqWidth) {

      // Double the sample size while the downsampled image still covers the
      // requested height and width
      while (height / inSampleSize >= reqHeight
        && width / inSampleSize >= reqWidth
      ) {
        inSampleSize *= 2
      }
    }
    return inSampleSize
  }

  fun compressBitmap(bmp: Bitmap): ByteArray? {
    val stream = ByteArrayOutputStream()
    val imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig()

    bmp.compress(
      Bitmap.CompressFormat.JPEG,
      imageCaptureConfig.jpegCompressionFactor,
      stream
    )
    return stream.toByteArray()
  }

  /**
   * Index 3 goes before index 2, so a clockwise list (top-left, top-right, bottom-right,
   * bottom-left), as convertQuadToPointList writes it, fills the corner order normalizedCropPoint
   * uses; any size other than 4 gives null.
   */
  fun convertPointListToQuad(cropPoints: List<PointF>): QuadrilateralF? {
    return if (cropPoints.size == 4)
      QuadrilateralF(cropPoints[0], cropPoints[1], cropPoints[3], cropPoints[2])
    else
      null
  }

  /**
   * Each corner is copied into a new PointF, so editing the list leaves the quad unchanged.
   */
  fun convertQuadToPointList(quad: QuadrilateralF): List<PointF> {
    val pointList = mutableListOf<PointF>()
    pointList.add(PointF(quad.topLeft.x, quad.topLeft.y))
    pointList.add(PointF(quad.topRight.x, quad.topRight.y))
    pointList.add(PointF(quad.bottomRight.x, quad.bottomRight.y))
    pointList.add(PointF(quad.bottomLeft.x, quad.bottomLeft.y))
    return pointList
  }

  fun fileToBitmap(file: File): Bitmap? {
    return BitmapFactory.decodeFile(file.absolutePath)
  }

  /**
   * A null crop means the whole measured frame is used; a null input or a vendor result that is
   * null or not decodable yields null.
   */
  fun generateFinalImageOutput(
    byteArray: ByteArray?,
    cropPoints: Pair<Rect, QuadrilateralF>?,
    rotation: Float,
    targetResolution: Int,
    filter: String,
  ): ByteArray? {
    byteArray ?: return null
    val (imageWidth, imageHeight) = measureBitmapSize(byteArray)
    val imageCropPoints = cropPoints ?: getDefaultCropPoints(imageWidth, imageHeight)
    val imageRect = imageCropPoints.first
    val cropQuad = imageCropPoints.second
    val cropPointList = normalizedCropPoint(imageRect, cropQuad) ?: return null
    val pointList = convertQuadToPointList(cropPointList)
    // Rotation is truncated to an Int here, so 90.7 becomes 90, and the corners are sent as 0..1
    // fractions in clockwise order.
    return (ScanbotHelpers.getInstance().filterAndCropWithBounds(
      byteArray,
      imageWidth,
      imageHeight,
      pointList,
      rotation.toInt(),
      false,
      targetResolution,
      filter
    ))?.let {
      // The vendor output is decoded and re-encoded so the returned JPEG uses the configured
      // quality.
      val bitmap = byteToBitmap(it)
      if (bitmap != null) {
        compressBitmap(bitmap)
      } else {
        null
      }
    }

  }

  /**
   * For 4000x3000 this gives Rect(0,0,4000,3000) and a quad on the same corners, which normalize
   * to 0 and 1.
   */
  fun getDefaultCropPoints(
    width: Int,
    height: Int
  ): Pair<Rect, QuadrilateralF> {
    val imageRect = Rect(0, 0, width, height)
    val mRectF = RectF(
      imageRect.left.toFloat(),
      imageRect.top.toFloat(),
      imageRect.right.toFloat(),
      imageRect.bottom.toFloat()
    )
    val cropQuad = QuadrilateralF(mRectF)
    return imageRect to cropQuad
  }

  /**
   * Every read builds a new Handler on the main looper, so posted work runs on the main thread.
   */
  val handler: Handler
    get() = Handler(Looper.getMainLooper())

  fun getImageRect(bitmap: Bitmap): Rect {
    return Rect(0, 0, bitmap.width, bitmap.height)
  }

  /**
   * A null interface, a missing tag or a non-numeric value (NumberFormatException is caught) gives
   * 0. Flip and transpose codes also stay 0. Angles are negative: ROTATE_90 maps to -270.
   */
  fun getOrientation(exifInterface: ExifInterface?): Int {
    var rotationAngle: Int
    val orientation = exifInterface?.getAttribute(ExifInterface.TAG_ORIENTATION)
    rotationAngle = 0
    if (orientation.isNullOrEmpty()) {
      return rotationAngle
    }
    return try {
      when (orientation.toInt()) {
        ExifInterface.ORIENTATION_ROTATE_90 -> rotationAngle = -270
        ExifInterface.ORIENTATION_ROTATE_180 -> rotationAngle = -180
        ExifInterface.ORIENTATION_ROTATE_270 -> rotationAngle = -90
        ExifInterface.ORIENTATION_UNDEFINED -> rotationAngle = 0
        ExifInterface.ORIENTATION_NORMAL -> rotationAngle = 0
        else -> {}
      }
      rotationAngle

    } catch (e: Exception) {
      0
    }
  }

  /**
   * Free bytes on the data partition are block size times available blocks, e.g. 4096 * 262144 =
   * 1073741824, which is 1024.0 MB.
   */
  fun getRemainingStorageInMB(): Double {
    val stat = StatFs(Environment.getDataDirectory().absolutePath)
    val remainingStorage = stat.blockSizeLong * stat.availableBlocksLong
    return getSizeInMb(remainingStorage)

  }

  fun getResolution(bitmap: Bitmap): Int {
    return (bitmap.width * bitmap.height)
  }

  fun getScreenHeight(): Int {
    return Resources.getSystem().displayMetrics.heightPixels
  }

  fun getScreenWidth(): Int {
    return Resources.getSystem().displayMetrics.widthPixels
  }

  /**
   * byteCount is the in-memory pixel size, not a compressed size: 1000x1000 ARGB_8888 is 4,000,000
   * bytes, about 3.81 MB.
   */
  fun getSizeInMb(bitmap: Bitmap): Double {
    return bitmap.byteCount / 1048576.0
  }

  fun getSizeInMb(file: File): Double {
    return file.length() / 1048576.0
  }

  fun getSizeInMb(byteArray: ByteArray): Double {
    return byteArray.size / 1048576.0
  }

  fun getSizeInMb(bytes: Long): Double {
    return bytes / 1048576.0
  }

  fun getSizeInMb(bytes: Int): Double {
    return bytes / 1048576.0
  }

  /**
   * Only the extension is checked, case-insensitively, and the file content is not read; null
   * gives false.
   */
  fun isImageSupported(filePath: String?): Boolean {
    return filePath != null &&
      (filePath.endsWith(".jpg", true) ||
        filePath.endsWith(".png", true) ||
        filePath.endsWith(".jpeg", true) ||
        filePath.endsWith(".bmp", true))
  }

  /**
   * The dialog must have a window, since the !! calls throw on null. Other attributes are copied
   * first so only width and height change to WRAP_CONTENT.
   */
  fun keepDialogOrientation(dialog: Dialog) {
    val window = dialog.window
    val layoutParams = WindowManager.LayoutParams()

    window.let {

      layoutParams.copyFrom(dialog.window!!.attributes)
      layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
      layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
      dialog.window!!.attributes = layoutParams

    }
  }

  /**
   * With inJustDecodeBounds only the header is read and no pixels are allocated; bytes that cannot
   * be decoded leave both values at -1.
   */
  fun measureBitmapSize(byteArray: ByteArray): Pair<Int, Int> {
    var imageWidth: Int
    var imageHeight: Int
    BitmapFactory.Options().let { opts ->
      opts.inSampleSize = 1
      opts.inJustDecodeBounds = true
      BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, opts)
      imageWidth = opts.outWidth
      imageHeight = opts.outHeight
    }
    return imageWidth to imageHeight
  }

  /**
   * Each coordinate is divided by the rect's width or height but not shifted by its left/top. For
   * a 4000x3000 rect, (1000,1500) becomes (0.25,0.5).
   */
  fun normalizedCropPoint(
    imageRect: Rect?,
    cropQuad: QuadrilateralF?
  ): QuadrilateralF? {
    if (imageRect == null || cropQuad == null) {
      return null
    }
    val imgWidth = imageRect.right - imageRect.left
    val imgHeight = imageRect.bottom - imageRect.top
    val newTopLeft = PointF(cropQuad.topLeft.x, cropQuad.topLeft.y)
    newTopLeft.x = newTopLeft.x / imgWidth
    newTopLeft.y = newTopLeft.y / imgHeight
    val newTopRight = PointF(cropQuad.topRight.x, cropQuad.topRight.y)
    newTopRight.x = newTopRight.x / imgWidth
    newTopRight.y = newTopRight.y / imgHeight
    val newBottomLeft = PointF(cropQuad.bottomLeft.x, cropQuad.bottomLeft.y)
    newBottomLeft.x = newBottomLeft.x / imgWidth
    newBottomLeft.y = newBottomLeft.y / imgHeight
    val newBottomRight = PointF(cropQuad.bottomRight.x, cropQuad.bottomRight.y)
    newBottomRight.x = newBottomRight.x / imgWidth
    newBottomRight.y = newBottomRight.y / imgHeight
    return QuadrilateralF(
      newTopLeft, newTopRight,
      newBottomLeft, newBottomRight
    )
  }

  /**
   * Points beyond the width or height are clamped in place, which changes the caller's Point
   * objects; negative values are not clamped. With 1000x800, (1200,500) becomes (1000,500), then
   * (1.0,0.625). Null input gives an empty list.
   */
  fun normalizedCropPointList(imageRect: Rect?, pointList: List<Point>?): List<PointF> {
    val quadList = mutableListOf<PointF>()
    if (imageRect == null || pointList == null) {
      return quadList
    }
    val imgWidth = imageRect.right - imageRect.left
    val imgHeight = imageRect.bottom - imageRect.top

    pointList.forEach {
      if (it.x > imgWidth) {
        it.x = imgWidth
      }
      if (it.y > imgHeight) {
        it.y = imgHeight
      }
      quadList.add(
        PointF(
          it.x.toFloat() / imgWidth,
          it.y.toFloat() / imgHeight
        )
      )
    }
    return quadList
  }

  /**
   * Filtering is on, and a 90-degree turn swaps the width and height of the new bitmap.
   */
  fun rotateBitmap(bitmap: Bitmap, rotation: Float): Bitmap? {
    val matrix = Matrix()
    matrix.postRotate(rotation)
    return Bitmap.createBitmap(
      bitmap,
      0,
      0,
      bitmap.width,
      bitmap.height,
      matrix,
      true
    )
  }

  /**
   * The callback runs on GlobalScope, outside any lifecycle; its exceptions surface only when the
   * Deferred is awaited.
   */
  fun runAsync(callback:  () -> Unit): Deferred<Unit> =
    GlobalScope.async {
      callback()
    }

  /**
   * Inverse of normalizedCropPoint, rounded to whole pixels: (0.25,0.5) on 4000x3000 gives
   * (1000,1500), and 0.3333 * 1000 gives 333.
   */
  fun scaleCropPointToQuad(imageRect: Rect?, cropQuad: QuadrilateralF?): QuadrilateralF? {
    if (imageRect == null || cropQuad == null)
      return null
    val imgWidth = imageRect.right - imageRect.left
    val imgHeight = imageRect.bottom - imageRect.top
    val newTopLeft = PointF(cropQuad.topLeft.x, cropQuad.topLeft.y)
    newTopLeft.x = ((newTopLeft.x * imgWidth).roundToInt()).toFloat()
    newTopLeft.y = ((newTopLeft.y * imgHeight).roundToInt()).toFloat()
    val newTopRight = PointF(cropQuad.topRight.x, cropQuad.topRight.y)
    newTopRight.x = ((newTopRight.x * imgWidth).roundToInt()).toFloat()
    newTopRight.y = ((newTopRight.y * imgHeight).roundToInt()).toFloat()
    val newBottomLeft = PointF(cropQuad.bottomLeft.x, cropQuad.bottomLeft.y)
    newBottomLeft.x = ((newBottomLeft.x * imgWidth).roundToInt()).toFloat()
    newBottomLeft.y = ((newBottomLeft.y * imgHeight).roundToInt()).toFloat()
    val newBottomRight = PointF(cropQuad.bottomRight.x, cropQuad.bottomRight.y)
    newBottomRight.x = ((newBottomRight.x * imgWidth).roundToInt()).toFloat()
    newBottomRight.y = ((newBottomRight.y * imgHeight).roundToInt()).toFloat()
    return QuadrilateralF(
      newTopLeft, newTopRight,
      newBottomLeft, newBottomRight
    )
  }

  /**
   * The loop stops at the first n whose pixel count over n squared is at or under the target;
   * stepping back one keeps the decode above the target before the exact rescale.
   */
  fun scaleDownToTargetResolution2(byteArray: ByteArray, targetResolution: Int): Bitmap {

    val (originalWidth, originalHeight) = measureBitmapSize(byteArray)

    val originalResolution = (originalWidth * originalHeight).toDouble()

    var inSample = 1

    while ((1 / inSample.toDouble().pow(2.0)) * originalResolution > targetResolution) {
      inSample += 1
    }

    if (inSample > 1) {
      inSample -= 1
      // BitmapFactory rounds inSampleSize down to a power of two. For 4000x3000 with a 1,000,000
      // target, n ends at 4, 3 is requested, 2000x1500 is decoded, then scaled by sqrt(12) to
      // 1154x866.
      BitmapFactory.Options().apply {
        inSampleSize = inSample
        inJustDecodeBounds = false
      }.run {
        var width = originalWidth
        var height = originalHeight
        val bitmap: Bitmap =
          BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, this)
        val target = sqrt(originalResolution / targetResolution)
        if (target > 1) {
          width = (originalWidth / target).toInt()
          height = (originalHeight / target).toInt()
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
      }
    } else {
      BitmapFactory.Options().apply {
        inJustDecodeBounds = false
      }.run {
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, this)
      }
    }
  }

  /**
   * The budget becomes a square request: 1,000,000 pixels asks for 1000x1000, so 4000x3000 gets
   * inSampleSize 4 and decodes to 1000x750.
   */
  fun scaleToLowerResolutionForEnhancingPerformance(byteArray: ByteArray, lowerResolution: Int): Bitmap {
    val (originalWidth, originalHeight) = measureBitmapSize(byteArray)
    var inSample2 = 1
    if (originalWidth * originalHeight > lowerResolution) {
      val reqHeight = sqrt(lowerResolution.toDouble()).toInt()
      val reqWidth = reqHeight
      inSample2 = calculateInSampleSize(originalWidth, originalHeight, reqWidth, reqHeight)
    }
    lateinit var bitmap: Bitmap
    BitmapFactory.Options().apply {
      inSampleSize = inSample2
      inJustDecodeBounds = false
    }.run {
      try {
        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, this)
      } catch (e: OutOfMemoryError) {
        System.gc()
        inSampleSize = 4
        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, this)
      }
    }

    return bitmap
  }

  /**
   * Each side is divided by sqrt(pixels/target), so 4000x3000 with a 3,000,000 target gives
   * 2000x1500; images under the target are scaled up.
   */
  fun scaleToTargetResolution(realImage: Bitmap, targetResolution: Float, filter: Boolean = false): Bitmap {

    val imageResolution = realImage.width * realImage.height

    //Scaling the bitmap

    val ratio = imageResolution.toDouble() / targetResolution
    val sqRatio = sqrt(ratio)

    return Bitmap.createScaledBitmap(
      realImage,
      (realImage.width / sqRatio).toInt(),
      (realImage.height / sqRatio).toInt(),
      filter
    )

  }

  /**
   * Folder and file creation sit outside the try, so their IOException reaches the caller, while
   * compress and write errors are only printed. Quality is fixed at 100, not the configured value,
   * and an existing file is overwritten.
   */
  @Throws(IOException::class)
  fun toSaveBitmap(id: String, bitmap: Bitmap) {
    val name = "$id.jpg"
    val file = File(
      Environment.getExternalStorageDirectory()
        .toString() + File.separator + "/ImageCapture/" + name
    )
    if (!file.parentFile.exists()) {
      file.parentFile.mkdirs()
    }
    if (!file.exists()) {
      file.createNewFile()
    }
    try {
      FileOutputStream(file).use { fout ->
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)
      fout.flush()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * All IOExceptions, including folder creation, are caught and printed. The stream is closed by
   * use, but the PdfDocument stays open for the caller.
   */
  fun toSavePDFFile(pdfDocument: PdfDocument, fileName: String) {
    val name = "$fileName.pdf"
    val file = File(
      Environment.getExternalStorageDirectory()
        .toString() + File.separator + "/ImageCapture/" + name
    )

    try {

      if (!file.parentFile.exists()) {
        file.parentFile.mkdirs()
      }
      if (!file.exists()) {
        file.createNewFile()
      }
      FileOutputStream(file).use { pdfDocument.writeTo(it) }

    } catch (e: IOException) {
      e.printStackTrace()
    }

  }

}
