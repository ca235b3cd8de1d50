/*
 * ExperimentFilter that targets a single experiment by id, with an optional context and default
 * RemoteOptions.
 */
package com.intuit.appshellwidgetinterface.abtestdelegate

class IXPExperimentIdFilter<T>(
    val experimentId: Int,
    val context: Map<String, kotlin.Any?> = emptyMap(),
    val options: RemoteOptions = RemoteOptions()
) : ExperimentFilter<T> {
    override fun filter(): Map<kotlin.String, Set<T>> {
        return emptyMap()
    }

}
