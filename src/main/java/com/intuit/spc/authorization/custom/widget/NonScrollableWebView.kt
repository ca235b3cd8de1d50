/*
 * WebView that reports every generic motion event, such as mouse-wheel scrolling, as unhandled and
 * never passes it to WebView's own handling.
 */
package com.intuit.spc.authorization.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView

class NonScrollableWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        return false
    }
}
