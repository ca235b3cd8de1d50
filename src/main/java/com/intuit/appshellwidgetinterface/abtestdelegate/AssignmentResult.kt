/*
 * Mutable description of one assigned experiment treatment; the experiment name and payload may be
 * null.
 */
package com.intuit.appshellwidgetinterface.abtestdelegate

interface AssignmentResult {
    var experimentId: Int
    var experimentName: kotlin.String?
    var experimentVersion: Int
    var payload: kotlin.String?
    var treatmentId: Int
    var treatmentName: kotlin.String
}
