/*
 * ExperimentFilter for a batch of experiments, carrying a business unit, a context map,
 * RemoteOptions and the given FilterCriteria, which is exposed as assignmentFilter.
 */
package com.intuit.appshellwidgetinterface.abtestdelegate

class IXPExperimentBatchFilter<T>(
    val businessUnit: String,
    val context: Map<String, Any?> = emptyMap(),
    filter: FilterCriteria,
    val options: RemoteOptions = RemoteOptions()
) : ExperimentFilter<T> {
    val assignmentFilter: FilterCriteria = filter

    override fun filter(): Map<kotlin.String, Set<T>> {
        return emptyMap()
    }
}
