package com.intuit.appshellwidgetinterface.abtestdelegate

/**
 * Identifies the target user whose bucket an assignment is resolved for.
 */
interface AssignmentID {
    /**
     * unique id used to bucket the target user.
     */
    var id: kotlin.String
}
