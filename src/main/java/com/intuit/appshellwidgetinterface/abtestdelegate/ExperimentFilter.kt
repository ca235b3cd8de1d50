/*
 * Filter type the delegates receive; filter() yields string-keyed sets of T.
 */
package com.intuit.appshellwidgetinterface.abtestdelegate

interface ExperimentFilter<T> {
    fun filter(): Map<kotlin.String, Set<T>>
}
