/*
 * Runs an optional work lambda for a Task on a background coroutine, but only once every task it
 * depends on is done. When the work finishes, the result is handed on through one handler and
 * completion is reported through another. Readiness is checked only when the task starts, so
 * dependents need to be started again after their dependencies finish.
 */
package com.intuit.mobilelib.imagecapture.common.task.base

import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel

@Suppress("unused")
open class Task(val id : String = UUID.randomUUID().toString().take(5)) {
    constructor(id : String = UUID.randomUUID().toString().take(5),run:(Task)->Unit) : this(id){
        task = run
    }

    private val dependencies = ArrayList<Task>()

    val scope = CoroutineScope(Dispatchers.Default)

    var result : Any? = null
    var input : Any? = null

    // Handler to handle passing task result from the current task to the dependencies
    var passingResultHandler : ((Task) -> Unit)? = null

    // Handler to handle when the task is done
    var completeHandler : ((Task) -> Unit)? = null

    private var mIsCancelled = false
    private var mIsRunning = false
    private var mIsDone = false
    var task : ((Task) -> Unit)? = null

    fun dependsOn(task : Task) {
        dependencies.add(task)
    }

    val isCancelled: Boolean
        get() = mIsCancelled

    open val isRunning : Boolean
        @Synchronized get() = mIsRunning

    open val isDone : Boolean
        @Synchronized get() = mIsDone

    /**
     * This is true when there are no dependencies. It does not start any of them.
     */
    val isReady : Boolean
        get () {
            dependencies.forEach {
                if (!it.isDone) return false
            }
            return true
        }

    open fun startAsync():Deferred<Unit>? {
        if (!isReady) {
            return null
        }

        mIsRunning = true
        // The steps run in order: the work, then passing the result, then the done flag, then
        // completeHandler, so that completeHandler sees isDone as true. If the work throws, the
        // task stays running and never becomes done.
        return scope.async {
            task?.invoke(this@Task)
            passingResultHandler?.invoke(this@Task)
            // This locks the same monitor as the @Synchronized getters, so readers see both flags
            // change together.
            synchronized(this@Task){
                mIsRunning = false
                mIsDone = true
            }
            completeHandler?.invoke(this@Task)
        }
    }

    open fun cancel() {
        scope.cancel()
        mIsCancelled = true
    }
}
