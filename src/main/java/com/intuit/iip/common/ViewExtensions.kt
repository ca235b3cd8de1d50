/*
 * Android view helpers for hiding the soft keyboard, converting a dp count to pixels, applying an
 * asset font, resolving a theme attribute, deferring a scroll to a view's centre, and checking an
 * EditText for text. The keyboard and font helpers log their failures instead of throwing them.
 */
package com.intuit.iip.common

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.AttrRes
import com.intuit.iip.common.util.CommonUtil
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.handshake.internal.Logger

fun View.hideKeyboard() {
    // A null context makes the cast throw, and that is caught and logged like any other Exception.
    try {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(windowToken, 0)
    } catch (t: Exception) {
        Logger.getInstance().log(t)
    }
}

fun Int.toDp(context: Context): Int {
    val r: Resources = context.resources
    val displayMetrics = r.displayMetrics
    // Treats the receiver as dp and returns pixels. At density 1.5, the value 7 gives 10.5, which
    // toInt truncates to 10.
    val dp = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        displayMetrics
    )
    return dp.toInt()
}

fun TypeFacedTextView.setFont(fontName: String?) {
    // A null, empty or blank name leaves the typeface unchanged. So does a name missing from
    // assets: it throws, and the exception is only logged.
    if (fontName.isNullOrBlank()) {
        return
    }
    try {
        typeface = Typeface.createFromAsset(context.assets, fontName)
    } catch (t: Exception) {
        Logger.getInstance().log(t)
    }
}

/**
 * Returns TypedValue.data with references followed, so the result is a colour only if the
 * attribute resolves to one. An unresolved attribute leaves data at its default of 0.
 */
fun View.getColorAttribute(@AttrRes attrId: Int): Int =
    TypedValue().apply {
        context.theme.resolveAttribute(attrId, this, true)
    }.data

fun View.scrollTo(scrollToYPosition: (Int) -> Unit) {
    // After a short delay, scroll to the vertical centre of this view
    Handler(Looper.getMainLooper()).postDelayed({
        // Top and bottom are read when the delayed callback runs, not when it is posted. For
        // example, top 100 and bottom 300 give 200, which is in parent coordinates.
        val yPosition = ((top + bottom) / 2)
        scrollToYPosition(yPosition)
    }, 200)
}

fun EditText.hasText() = CommonUtil.notNullOrEmpty(text.toString())
