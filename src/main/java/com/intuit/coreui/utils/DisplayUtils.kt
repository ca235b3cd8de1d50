package com.intuit.coreui.utils

import java.util.Calendar
import java.util.Date

/**
 * Date helper of the coreui dialogs (DatePickerFragment).
 */
object DisplayUtils {

    /**
     * The date at midnight of the given day; month is zero-based, as a DatePicker reports it.
     */
    @JvmStatic
    fun dateFromDateComponents(day: Int, month: Int, year: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month, day)
        return calendar.time
    }
}
