/*
 * Models the rows of a filter list: headers and checkable preference items share one base type so
 * they can sit in one list, and items can pass between Android components as Parcelables. Fields
 * go into the parcel as name, category, then checked, and must be read back in that same order.
 */
package com.intuit.coreui.datamodel

import android.os.Parcel
import android.os.Parcelable
import kotlin.ranges.IntRange

class FilterPreference{

    open class FilterListItem {
    }

    data class FilterPreferenceItem(
        val name: String,
        val category: String,
        var checked: Boolean,
        var sectionRange: IntRange
    ) : FilterListItem(), Parcelable {
        // sectionRange is not written to the parcel, so it is restored as 0..0
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte(),
            IntRange(0, 0)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(category)
            // Writes checked as 1 or 0; the parcel constructor turns any nonzero byte back into
            // true.
            parcel.writeByte(if (checked) 1 else 0)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<FilterPreferenceItem> {
            override fun createFromParcel(parcel: Parcel): FilterPreferenceItem {
                return FilterPreferenceItem(
                    parcel
                )
            }

            override fun newArray(size: Int): Array<FilterPreferenceItem?> {
                return arrayOfNulls(size)
            }
        }

    }



    data class FilterPreferenceHeader(val name: String
    ) : FilterListItem() {
    }
}
