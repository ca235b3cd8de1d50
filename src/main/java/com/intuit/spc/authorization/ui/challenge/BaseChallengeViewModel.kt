/*
 * Base for challenge view models: exposes progress, interaction and error state as LiveData and
 * runs API work through apiCall in a coroutine of its own scope. Every apiCall overload forwards
 * to the four-argument one, which marks progress, runs the action, and on failure reports metrics,
 * offers the throwable to handleError and otherwise publishes it to error. errorDismissed clears
 * that error afterwards.
 */
package com.intuit.spc.authorization.ui.challenge

import androidx.lifecycle.MutableLiveData
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal abstract class BaseChallengeViewModel(val metricsContext: MetricsContext): CoroutineScopeViewModel() {

    val isInProgress = MutableLiveData(false)

    val isInteractionEnabled = MutableLiveData(true)

    val error = MutableLiveData<Throwable?>(null)

    init {
        // Runs once per instance, so screen-loaded is broadcast when the view model is
        // constructed.
        metricsContext.broadcastScreenLoaded()
    }

    open fun errorDismissed() {
        isInteractionEnabled.value = true
        error.value = null
    }

    protected fun apiCall(action: suspend () -> Unit) {
        apiCall(null, null, action, null)
    }

    protected fun apiCall(action: suspend () -> Unit, handleError: ((Throwable) -> Boolean)?) {
        apiCall(null, null, action, handleError)
    }

    protected fun apiCall(metricsSuccessEventName: MetricsEventName,
                          metricsFailureEventName: MetricsEventName,
                          action: suspend () -> Unit) {
        apiCall(metricsSuccessEventName, metricsFailureEventName, action, null)
    }

    protected fun apiCall(metricsSuccessEventName: MetricsEventName?,
                          metricsFailureEventName: MetricsEventName?,
                          action: suspend () -> Unit,
                          handleError: ((Throwable) -> Boolean)?) {
        isInProgress.value = true
        launch {
            try {
                action()
                metricsSuccessEventName?.let {
                    metricsContext.broadcastApiEvent(metricsSuccessEventName)
                }
            } catch (throwable: Throwable) {
                // LiveData value must be set on the main thread, so the failure path switches to
                // Main before touching metrics and state.
                withContext(Dispatchers.Main) {
                    metricsFailureEventName?.let {
                        metricsContext.broadcastError(metricsFailureEventName,
                                                      javaClass.`package`?.name,
                                                      throwable)
                    }

                    // A null handler or a false result both fall through, so error is set unless
                    // the handler returns true.
                    if (handleError?.invoke(throwable) != true) {
                        error.value = throwable
                    }
                    isInProgress.value = false
                }
            }
        }
    }
}
