package com.intuit.appshellwidgetinterface.abtestdelegate

/**
 * How far an assignment request may go beyond the local cache.
 */
class RemoteOptions {
    var allowRemoteAssignments: Boolean = false
    var allowDynamicWlBl: Boolean = false
    var existingPersistentAssgmntsOnly: Boolean = false
    var includePersistentAssignments: Boolean = false
    var includeTaggedIds: Boolean = false
    var runningPersistentExptsOnly: Boolean = false
}
