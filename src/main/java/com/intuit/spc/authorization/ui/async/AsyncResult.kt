package com.intuit.spc.authorization.ui.async

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The outcome of work a view model ran in the background: its value, or the failure that ended it. */
sealed class AsyncResult<out T> {
    class Success<out T>(val value: T) : AsyncResult<T>()
    class Failure(val error: Throwable) : AsyncResult<Nothing>()
}

/** Runs [block] in this scope and posts its value or its failure to [event]; a cancelled run posts nothing. */
fun <T> CoroutineScope.launchForAsyncResult(event: MutableLiveData<AsyncResult<T>>, block: suspend () -> T): Job = launch {
    val result = try {
        AsyncResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        AsyncResult.Failure(e)
    }
    event.postValue(result)
}
