/*
 * ABTestingException subtype declared by the blocking getAssignment calls; the cause is optional.
 */
package com.intuit.appshellwidgetinterface.abtestdelegate

class ABTestingAssignmentException : ABTestingException {
    constructor(msg: kotlin.String, exception: Throwable) : super(msg, exception)
    constructor(msg: kotlin.String) : super(msg)
}
