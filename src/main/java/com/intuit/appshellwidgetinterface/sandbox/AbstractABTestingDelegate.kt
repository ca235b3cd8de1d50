/*
 * Binds IABTestingDelegate to AssignmentResult on the BaseDelegate base, so a concrete A/B testing
 * delegate extends one type. Each assignment query comes in two forms. The blocking form returns
 * the result and may throw ABTestingAssignmentException or InterruptedException. The other form
 * reports through an ICompletionCallback. Filters passed here must produce AssignmentResult
 * elements. trackUserData reports its outcome as a Boolean.
 */
package com.intuit.appshellwidgetinterface.sandbox

import com.intuit.appshellwidgetinterface.abtestdelegate.ABTestingAssignmentException
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentID
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentResult
import com.intuit.appshellwidgetinterface.abtestdelegate.ExperimentFilter
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback

abstract class AbstractABTestingDelegate : BaseDelegate<AbstractABTestingDelegate>(), IABTestingDelegate<AssignmentResult> {
    @Throws(ABTestingAssignmentException::class, InterruptedException::class)
    abstract override fun getAssignment(assignmentID: AssignmentID, filter: ExperimentFilter<AssignmentResult>): AssignmentResult

    abstract override fun getAssignment(assignmentID: AssignmentID, filter: ExperimentFilter<AssignmentResult>, callback: ICompletionCallback<AssignmentResult>)

    @Throws(ABTestingAssignmentException::class, InterruptedException::class)
    abstract override fun getAssignments(assignmentID: AssignmentID, filter: ExperimentFilter<AssignmentResult>): List<AssignmentResult>

    abstract override fun getAssignments(assignmentID: AssignmentID, filter: ExperimentFilter<AssignmentResult>, callback: ICompletionCallback<List<AssignmentResult>>)

    abstract override fun trackUserData(userdata: Map<String, Any>): Boolean
}
