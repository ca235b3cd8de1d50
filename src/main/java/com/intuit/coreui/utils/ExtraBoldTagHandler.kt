/*
 * Takes part in Html parsing for the "eb" tag, matched without regard to case; it ignores every
 * other tag. An opening tag drops a zero-length ExtraBoldFont marker at the current end of the
 * text. A closing tag finds the last marker, loads its font and replaces the marker with a span
 * over the text in between.
 */
package com.intuit.coreui.utils

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.core.content.res.ResourcesCompat
import com.intuit.coreui.R
import org.xml.sax.XMLReader

internal class ExtraBoldTagHandler(val context: Context) : Html.TagHandler {
    override fun handleTag(
        start: Boolean,
        tag: String,
        editable: Editable,
        xmlReader: XMLReader
    ) {
        if (start) {
            if (tag.equals("eb", ignoreCase = true)) {
                // SPAN_MARK_MARK at length..length keeps the marker as a point at the opening
                // position while later text is appended after it.
                editable.setSpan(
                    ExtraBoldFont(R.font.avenir_next_bold_web),
                    editable.length, editable.length, Spanned.SPAN_MARK_MARK
                )
            }
        } else {
            if (tag.equals("eb", ignoreCase = true)) {
                // A closing tag with no marker found does nothing.
                val obj = getLast(editable, ExtraBoldFont::class.java)
                if (obj != null) {
                    val typeface = ResourcesCompat.getFont(context, obj.fontId)
                    // When getFont yields null, the text falls back to a plain bold StyleSpan
                    // instead of the custom typeface.
                    if (typeface == null) {
                        setSpanFromMark(text = editable, obj, StyleSpan(Typeface.BOLD))
                    } else {
                        setSpanFromMark(
                            text = editable, obj,
                            CustomTypefaceSpan(
                                typeface
                            )
                        )

                    }

                }
            }
        }
    }
}
