/*
 * Carries one PDF page source by id, with optional loaded bytes and a weakly held bitmap.
 */
package com.intuit.mobilelib.imagecapture.batch

import android.graphics.Bitmap

import java.lang.ref.WeakReference

data class PDFDataItem(
        val id:String,//must have unique id
        var byteArray: ByteArray? = null,
        var bitmap: WeakReference<Bitmap>? = null
)
