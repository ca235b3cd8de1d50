/*
 * Contract for view classes that expose a settable root view.
 */
package com.intuit.mobilelib.imagecapture.common.views

import android.view.View

interface ViewMvc {
    var rootView:View
}
