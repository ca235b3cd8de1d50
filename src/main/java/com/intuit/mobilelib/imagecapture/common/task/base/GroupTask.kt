package com.intuit.mobilelib.imagecapture.common.task.base

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/** GroupTask can contain a list of tasks and run all of them asynchronously.
 * the completeHandler of the Task class will be triggered after all tasks in the queue
 * are done
 * */
open class GroupTask(id:String = UUID.randomUUID().toString().take(5)) : Task(id){
    /**
     * Copy-on-write lets children be added while the queue is being iterated, without a
     * ConcurrentModificationException.
     */
    private val queue = CopyOnWriteArrayList<Task>()
    private var mIsRunning = false
    private var mIsDone = false

    private fun isAllTaskDone() : Boolean {
        queue.forEach {
            if (!it.isDone) return false
        }
        return true
    }

    private fun startTask(task:Task){
        // Only idle, uncancelled tasks whose dependencies are all done get started; the rest wait
        // for a later pass. A child whose work throws never becomes done, so its error is awaited
        // here and goes on to the uncaught exception handler instead of staying in its Deferred.
        if (!(task.isDone || task.isRunning || task.isCancelled) && task.isReady) {
            task.startAsync()?.let { child -> scope.launch { child.await() } }
        }
    }

    fun add(task:Task){
        queue.add(task)
    }

    override fun cancel() {
        super.cancel()
        for (task in queue){
            task.cancel()
        }
    }

    override val isDone: Boolean
        get() = mIsDone

    override val isRunning: Boolean
        get() = mIsRunning

    override fun startAsync(): Deferred<Unit>? {
        mIsRunning = true

        return scope.async {
            synchronized(queue) {
                queue.forEach { task ->
                    val originalHandler = task.completeHandler
                    // Each child's wrapped handler re-checks the group and retries waiting
                    // children; the child's own handler still runs first.
                    task.completeHandler = { finished ->
                        originalHandler?.invoke(finished)
                        synchronized(queue) {
                            // The mIsDone guard, held under the queue lock, makes the group
                            // handlers fire once even when several children finish together.
                            if (!mIsDone && isAllTaskDone()) {
                                passingResultHandler?.invoke(this@GroupTask)
                                mIsDone = true
                                mIsRunning = false
                                completeHandler?.invoke(this@GroupTask)
                            }

                            // a finished task may unblock tasks that depend on it
                            for (t in queue) {
                                startTask(t)
                            }
                        }

                    }
                    startTask(task)
                }
                if (!mIsDone && isAllTaskDone()) {
                    passingResultHandler?.invoke(this@GroupTask)
                    mIsDone = true
                    mIsRunning = false
                    completeHandler?.invoke(this@GroupTask)
                }
            }
        }
    }

}
