package com.intuit.appshellwidgetinterface.sandbox

/**
 * Base of the shell's delegates: a sandbox takes its own copy of a delegate (clone) and binds the
 * copy to itself (setSandbox).
 */
abstract class BaseDelegate<T : Any> : Cloneable {
    private var mSandbox: ISandbox? = null

    fun getSandbox(): ISandbox? = mSandbox

    @Suppress("UNCHECKED_CAST")
    open fun setSandbox(sandbox: ISandbox): T {
        mSandbox = sandbox
        return this as T
    }

    @Suppress("UNCHECKED_CAST")
    public override fun clone(): T = super.clone() as T
}
