/*
 * Times each activity lifecycle phase as a performance metric. Every lifecycle override calls
 * super and then setActivityState, which ends the timer of the phase being left, stores the new
 * phase in activityState and starts a timer named after it. Timers are started and ended through
 * BaseMetricUtils, and only while sandbox is set. Events carry mWidgetInfo, which setWidgetInfo
 * fills in. The ON_DESTROY timer is ended only by onDestroyActivity.
 */
package com.intuit.appshellwidgetinterface.widget

import android.os.Bundle
import android.util.Log

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity

import com.intuit.appshellwidgetinterface.Enum.ActivityState
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils

/**
 * Base activity class contains activity lifecycle updates. Contains logic to track actions based on lifecycle actions.
 */
open class BaseNativeActivity : AppCompatActivity() {

    /**
     * Tag for log lines, also sent as the nativeWidgetType value with each ended timer.
     */
    private val TAG = "BaseNativeActivity"
    /**
     * Last phase passed to setActivityState or setState; its checks decide which timer the next
     * transition ends.
     */
    open var activityState = ActivityState()
    /**
     * Indexed by a state's ordinal to get the event name; with this default array the entry is the
     * state itself.
     */
    open val mStates = ActivityState.State.values()
    /**
     * While null, no timer is started or ended.
     */
    open var sandbox: ISandbox? = null
    open var mWidgetInfo: IContextDelegate.WidgetInfo? = null


    /**
     * Used to keep context for session (for example origin, widgetName), during tracking
     */
    open val trackingContext: Map<String, Any?>
        get() =  HashMap<String, Any?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityState(ActivityState.State.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        setActivityState(ActivityState.State.ON_START)
    }

    override fun onResume() {
        super.onResume()
        setActivityState(ActivityState.State.ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        setActivityState(ActivityState.State.ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        setActivityState(ActivityState.State.ON_STOP)
    }

    override fun onDestroy() {
        super.onDestroy()
        setActivityState(ActivityState.State.ON_DESTROY)
    }

    override fun onRestart() {
        super.onRestart()
        setActivityState(ActivityState.State.ON_RESTART)
    }

    /**
     * Ends tracking of the destroy action when the activity is in the destroyed state
     */
    protected open fun onDestroyActivity() {
        // setActivityState never ends the ON_DESTROY timer, so this is the only place it ends, and
        // only once ON_DESTROY is the recorded phase.
        if (activityState.isOnDestroy()) trackActionEnd(ActivityState.State.ON_DESTROY)
    }

    /**
     * To create context in order to track events with WidgetId and WidgetVersion
     *
     * Uses [IContextDelegate.WidgetInfo] that contains widget information under the hood
     *
     * @see [IContextDelegate.WidgetInfo]
     */
    open fun setWidgetInfo(widgetId: String, widgetVersion: String) {
        // Only events created after this call carry the new widget id and version.
        mWidgetInfo = IContextDelegate.WidgetInfo(widgetId, widgetVersion)
    }

    /**
     * Track ActivityState Lifecycle
     */

    private fun setActivityState(state: ActivityState.State) {
        // Ends only the timer of a phase the new one can follow. Example: onPause, onStop,
        // onRestart, onStart in turn end ON_RESUME, ON_PAUSE, ON_STOP, then ON_RESTART. When the
        // stored phase does not match, nothing is ended.
        when (state) {
            ActivityState.State.ON_CREATE -> if (activityState.isOnStop()) trackActionEnd(ActivityState.State.ON_STOP)
            // The first matching branch wins, so at most one timer ends here.
            ActivityState.State.ON_START -> when {
                activityState.isOnCreate() -> trackActionEnd(ActivityState.State.ON_CREATE)
                activityState.isOnRestart() -> trackActionEnd(ActivityState.State.ON_RESTART)
                activityState.isOnStop() -> trackActionEnd(ActivityState.State.ON_STOP)
            }
            ActivityState.State.ON_RESUME -> when {
                activityState.isOnStart() -> trackActionEnd(ActivityState.State.ON_START)
                activityState.isOnPause() -> trackActionEnd(ActivityState.State.ON_PAUSE)
            }
            ActivityState.State.ON_PAUSE -> if (activityState.isOnResume()) trackActionEnd(ActivityState.State.ON_RESUME)
            ActivityState.State.ON_STOP -> if (activityState.isOnPause()) trackActionEnd(ActivityState.State.ON_PAUSE)
            ActivityState.State.ON_DESTROY, ActivityState.State.ON_RESTART -> if (activityState.isOnStop()) trackActionEnd(ActivityState.State.ON_STOP)
            else -> {
            }
        }
        // Must come after the checks above, which read the previous phase, and before the start so
        // the next call sees this phase.
        activityState.state = state
        trackActionStart(state)
    }

    protected open fun trackActionStart(state: ActivityState.State) {
        try {
            // Any exception from the lookup or BaseMetricUtils is caught below and only logged, so
            // tracking does not interrupt the lifecycle callback.
            val eventAction = mStates[state.ordinal].toString()
            if (sandbox != null) {
                eventAction.let {
                    val event = BaseMetricUtils.createEvent(it, mWidgetInfo)
                    BaseMetricUtils.startPerformanceTimer(event)
                }
            }
        } catch (e: Exception) {
            Log.i(TAG, "BaseNativeActivity trackActionStart error: ${e.fillInStackTrace()}")
        }

    }

    protected open fun trackActionEnd(state: ActivityState.State) {
        try {
            val eventAction = mStates[state.ordinal].toString()
            if (sandbox != null) {
                eventAction.let {
                    // A blank event name ends no timer.
                    if (it.isNotBlank()) {
                        val metricFragment = hashMapOf<String?, String?>(
                                "nativeWidgetType" to TAG)
                        // ON_CREATE ends with no widget info; every other phase ends with the
                        // current mWidgetInfo.
                        if (state != ActivityState.State.ON_CREATE) {
                            BaseMetricUtils.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.createEvent(it, mWidgetInfo), metricFragment, sandbox)
                        } else {
                            BaseMetricUtils.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.createEvent(it, null), metricFragment, sandbox)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.i(TAG, "BaseNativeActivity trackActionEnd error: ${e.fillInStackTrace()}")
        }
    }


    /**
     * TestOnly
     */
    @VisibleForTesting
    open fun setState(state: ActivityState.State) {
        // Sets the phase without starting or ending any timer, so a test can choose which branch
        // the next lifecycle call takes.
        activityState.state = state
    }


}
