/*
 * Turns an HTML string into styled text and puts it on a TextView, using a tag handler that
 * understands a custom extra-bold tag. getLast and setSpanFromMark are the helpers that handler
 * relies on: the first finds the marker left at the opening tag, and the second swaps that marker
 * for real styling spans that run to the current end of the text.
 */
package com.intuit.coreui.utils

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.widget.TextView

private const val kExtraBoldTag = "eb"

/**
 * Converts and sets a given [String] as [Html] to a [TextView].
 *
 * @param htmlText [String] that needs to be converted to [Html]
 */
fun TextView.setExtendedHtmlText(htmlText: String?) {
    // Null or empty input returns at once and leaves the TextView's current text as it is.
    if (htmlText.isNullOrEmpty()) return

    val spanned = htmlText.asSpanned(context)
    this.text = spanned
}

/**
 * API 24 and later use the FROM_HTML_MODE_COMPACT overload; older versions use the deprecated
 * overload with the same tag handler.
 */
fun String.asSpanned(context: Context): Spanned =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(
            this,
            Html.FROM_HTML_MODE_COMPACT,
            null,
            ExtraBoldTagHandler(context)
        )
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(
            this,
            null,
            ExtraBoldTagHandler(context)
        )
    }

/**
 * Looks at spans over the whole text and returns the last one that getSpans gives back, or null
 * when there is none of that kind.
 */
internal fun <T> getLast(text: Spanned, kind: Class<T>): T? {
    return text.getSpans(0, text.length, kind).lastOrNull()
}

/**
 * The spans cover the range from the marker's start to the current end of the text. For example, a
 * mark at 5 with length 12 gives spans over 5..12. When the mark sits at the very end, meaning no
 * content was added, the mark is only removed and no span is set.
 */
internal fun setSpanFromMark(text: Spannable, mark: Any, vararg spans: Any) {
    val where: Int = text.getSpanStart(mark)
    text.removeSpan(mark)
    val len: Int = text.length
    if (where != len) {
        for (span in spans) {
            text.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
