package com.intuit.uicomponents

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import java.io.FileNotFoundException

/**
 * IDS icon button: shows its layout's icon until an icon URI replaces it.
 */
open class IDSButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    /**
     * Shows the image at the URI; one that cannot be read leaves the current icon.
     */
    fun setIconUri(iconUri: Uri) {
        try {
            context.contentResolver.openInputStream(iconUri)?.use {
                Drawable.createFromStream(it, iconUri.toString())?.let { icon -> setImageDrawable(icon) }
            }
        } catch (exception: FileNotFoundException) {
            exception.printStackTrace()
        }
    }
}
