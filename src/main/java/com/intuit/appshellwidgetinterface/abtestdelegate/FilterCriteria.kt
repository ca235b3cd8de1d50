/*
 * Mutable criteria: an optional label pattern plus application, country and experiment-id sets.
 */
package com.intuit.appshellwidgetinterface.abtestdelegate

class FilterCriteria {
    var regExLabel: String? = null
    val applications = mutableSetOf<String>()

    val countries = mutableSetOf<String>()

    val experimentIds = mutableSetOf<Int>()
}
