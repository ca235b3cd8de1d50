/*
 * Carries one experiment assignment as mutable properties implementing AssignmentResult; only the
 * experiment name and payload may be null.
 */
package com.intuit.intuitappshelllib.ixp

import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentResult

internal class DefaultAssignmentResult(
    override var experimentId: Int,
    override var experimentName: String?,
    override var experimentVersion: Int,
    override var treatmentId: Int,
    override var treatmentName: String,
    override var payload: String?
) : AssignmentResult
