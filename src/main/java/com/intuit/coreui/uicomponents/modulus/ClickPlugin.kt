package com.intuit.coreui.uicomponents.modulus

import android.view.View
import com.intuit.modulus.item.ModuleItem
import com.intuit.modulus.plugin.Plugin

/**
 * A click plugin for Modulus Toolkit.
 */
interface ClickPlugin : Plugin {

    /**
     * Callback for when a view in the [ModuleItem] is clicked.
     *
     * @param view The view that is being clicked within the [ModuleItem]
     * @param moduleItem The [ModuleItem] for which the view is being clicked
     */
    fun onClick(view: View, moduleItem: ModuleItem)
}
