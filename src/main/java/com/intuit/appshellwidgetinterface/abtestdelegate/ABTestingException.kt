/*
 * Open base for the A/B testing exceptions; it takes a message and an optional cause.
 */
package com.intuit.appshellwidgetinterface.abtestdelegate

open class ABTestingException : Exception {
    constructor(msg: kotlin.String, exception: Throwable) : super(msg, exception)
    constructor(msg: kotlin.String) : super(msg)
}
