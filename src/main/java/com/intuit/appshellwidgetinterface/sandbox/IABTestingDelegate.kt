/*
 * Generic A/B testing delegate contract, where T is the element type of the ExperimentFilter
 * passed in. Single and list lookups each come as a blocking overload, which returns directly and
 * may throw, and a callback overload, which delivers its result through ICompletionCallback.
 * Results are AssignmentResult whatever T is. trackUserData takes a map with non-null values and
 * returns a Boolean.
 */
package com.intuit.appshellwidgetinterface.sandbox

import com.intuit.appshellwidgetinterface.abtestdelegate.ABTestingAssignmentException
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentID
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentResult
import com.intuit.appshellwidgetinterface.abtestdelegate.ExperimentFilter
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback

interface IABTestingDelegate<T> : IDelegate {
    @Throws(ABTestingAssignmentException::class, InterruptedException::class)
    fun getAssignment(assignmentID: AssignmentID, filter: ExperimentFilter<T>): AssignmentResult
    fun getAssignment(assignmentID: AssignmentID,
                      filter: ExperimentFilter<T>,
                      callback: ICompletionCallback<AssignmentResult>)


    @Throws(ABTestingAssignmentException::class, InterruptedException::class)
    fun getAssignments(assignmentID: AssignmentID, filter: ExperimentFilter<T>): List<AssignmentResult>
    fun getAssignments(assignmentID: AssignmentID,
                       filter: ExperimentFilter<T>,
                       callback: ICompletionCallback<List<AssignmentResult>>)

    fun trackUserData(userdata: Map<String, kotlin.Any>): Boolean
}
