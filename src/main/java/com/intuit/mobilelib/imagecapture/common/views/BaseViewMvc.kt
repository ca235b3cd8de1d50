/*
 * Helpers here all read through rootView, which must be assigned before any of them runs.
 */
package com.intuit.mobilelib.imagecapture.common.views

import android.content.Context
import android.view.View
import androidx.annotation.StringRes

abstract class BaseViewMvc: ViewMvc {

    override lateinit var rootView: View

    /**
     * The cast is unchecked, so a wrong T only fails where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST") // if this is used appropriately, its ok
    protected fun <T : View> findViewById(id: Int): T =
        rootView.findViewById<View>(id) as T

    protected val context: Context
        get() = rootView.context

    protected fun getString(@StringRes id:Int): String =
        context.getString(id)
}
