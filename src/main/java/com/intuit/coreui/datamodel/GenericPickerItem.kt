/*
 * Holds one picker entry whose fields are all optional; @Parcelize generates its Parcel writing
 * and reading.
 */
package com.intuit.coreui.datamodel

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GenericPickerItem(
        var itemDrawable: Int? = null,
        var item: String? = null,
        var itemColor: Int? = null,
        var itemCode: Int? = null
) : Parcelable
