/*
 * Small Android helpers: a debounced click listener, bitmap rotation, and reading a file into a
 * bitmap or a byte array.
 */
package com.intuit.mobilelib.imagecapture.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.SystemClock
import android.view.View

import java.io.File
import java.io.IOException

import org.apache.commons.io.FileUtils

fun View.clickWithDebounce(debounceTime: Long = 600L, action: () -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // Clicks within debounceTime ms of the last accepted click are ignored; with the
            // default of 600, clicks at 1000 and 1400 ms run only the first.
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            else action()

            // Set after action() returns, so a slow action pushes the window later.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}

fun Bitmap.rotate(angel: Float): Bitmap {
    val matrix = Matrix()

    matrix.postRotate(angel)

    return Bitmap.createBitmap(this, /*x:*/ 0, /*y:*/ 0, this.width, this.height, matrix, true)
}

fun File.toBitmap(): Bitmap {
    return BitmapFactory.decodeFile(this.absolutePath)
}

@Throws(IOException::class)
fun File.toByteArray(): ByteArray {
    return FileUtils.readFileToByteArray(this)
}
