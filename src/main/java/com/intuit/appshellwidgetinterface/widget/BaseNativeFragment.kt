/*
 * Times each fragment lifecycle phase, from attach to detach, as a performance metric. Every
 * lifecycle override reports its phase to setFragmentState, which ends the timer of the phase
 * being left, stores the new phase in fragmentState and starts a timer for it. Starting a timer
 * does not need sandbox, but ending one does, since ended timers are published through it. When
 * the ON_CREATE timer starts, the current mWidgetInfo is copied to mCreateWidgetInfo, so that
 * timer ends with the same info it started with. The ON_DETACH timer is ended only by
 * onDetachFragment.
 */
package com.intuit.appshellwidgetinterface.widget

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.intuit.appshellwidgetinterface.Enum.FragmentState
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils

/**
 * Base fragment class contains fragment lifecycle updates. Contains logic to track actions based on lifecycle actions.
 */
open class BaseNativeFragment : Fragment() {

    /**
     * Last phase set by setFragmentState; its checks decide which timer the next transition ends.
     */
    protected var fragmentState = FragmentState()
    /**
     * Indexed by a state's ordinal to name the event; with this default array the entry is the
     * state itself.
     */
    open var mStates = FragmentState.State.values()
    private val TAG = "BaseNativeFragment"
    open var mWidgetInfo: IContextDelegate.WidgetInfo? = null
    open var sandbox: ISandbox? = null
    /**
     * Copy of mWidgetInfo taken when the ON_CREATE timer starts; read only when that timer ends.
     */
    private var mCreateWidgetInfo: IContextDelegate.WidgetInfo? = null


    /**
     * Used to keep context for session (for example origin, widgetName), during tracking
     */
    open val trackingContext: Map<String, Any?>
        get() = HashMap<String, Any?>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setFragmentState(FragmentState.State.ON_ATTACH)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFragmentState(FragmentState.State.ON_CREATE)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Called before super.onCreateView, so the ON_CREATE_VIEW timer starts before the view is
        // built.
        setFragmentState(FragmentState.State.ON_CREATE_VIEW)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setFragmentState(FragmentState.State.ON_ACTIVITY_CREATED)
    }

    override fun onStart() {
        super.onStart()
        setFragmentState(FragmentState.State.ON_START)
    }

    override fun onResume() {
        super.onResume()
        setFragmentState(FragmentState.State.ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        setFragmentState(FragmentState.State.ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        setFragmentState(FragmentState.State.ON_STOP)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        setFragmentState(FragmentState.State.ON_DESTROY_VIEW)
    }

    override fun onDestroy() {
        super.onDestroy()
        setFragmentState(FragmentState.State.ON_DESTROY)
    }

    override fun onDetach() {
        super.onDetach()
        setFragmentState(FragmentState.State.ON_DETACH)
    }

    /**
     * Ends tracking of the detach action when the fragment is in the detached state
     */
    protected open fun onDetachFragment() {
        // setFragmentState never ends the ON_DETACH timer, so this is the only place it ends, and
        // only after onDetach has recorded ON_DETACH.
        if (fragmentState.isOnDetach()) trackActionEnd(FragmentState.State.ON_DETACH)
    }

    /**
     * Create context in order to track events with widgetId and widgetVersion
     *
     * Uses [com.intuit.appshellwidgetinterface.sandbox.IContextDelegate.WidgetInfo] that contains widget information under the hood
     *
     * @see [com.intuit.appshellwidgetinterface.sandbox.IContextDelegate.WidgetInfo]
     */
    open fun setWidgetInfo(widgetId: String, widgetVersion: String) {
        // Later events use the new info, except ON_ATTACH, which always ends without info, and
        // ON_CREATE, which ends with the copy taken when its timer started.
        mWidgetInfo = IContextDelegate.WidgetInfo(widgetId, widgetVersion)
    }


    /**
     * Track FragmentState Lifecycle
     */
    private fun setFragmentState(state: FragmentState.State) {
        // Ends the timer of the phase the new one follows. Example: attach, create, createView:
        // onCreate ends ON_ATTACH and onCreateView ends ON_CREATE. When a view is built again
        // after onDestroyView, ON_CREATE_VIEW ends ON_DESTROY_VIEW instead.
        when (state) {
            FragmentState.State.ON_CREATE -> if (fragmentState.isOnAttach()) trackActionEnd(FragmentState.State.ON_ATTACH)
            // These are two separate ifs, but the stored phase matches at most one of them, so at
            // most one timer ends; the same holds for ON_START and ON_RESUME.
            FragmentState.State.ON_CREATE_VIEW -> {
                if (fragmentState.isOnCreate()) trackActionEnd(FragmentState.State.ON_CREATE)
                if (fragmentState.isOnDestroyView()) trackActionEnd(FragmentState.State.ON_DESTROY_VIEW)
            }
            FragmentState.State.ON_ACTIVITY_CREATED -> if (fragmentState.isOnCreateView()) trackActionEnd(FragmentState.State.ON_CREATE_VIEW)
            FragmentState.State.ON_START -> {
                if (fragmentState.isOnStop()) trackActionEnd(FragmentState.State.ON_STOP)
                if (fragmentState.isOnActivityCreated()) trackActionEnd(FragmentState.State.ON_ACTIVITY_CREATED)
            }
            FragmentState.State.ON_RESUME -> {
                if (fragmentState.isOnPause()) trackActionEnd(FragmentState.State.ON_PAUSE)
                if (fragmentState.isOnStart()) trackActionEnd(FragmentState.State.ON_START)
            }
            FragmentState.State.ON_PAUSE -> if (fragmentState.isOnResume()) trackActionEnd(FragmentState.State.ON_RESUME)
            FragmentState.State.ON_STOP -> if (fragmentState.isOnPause()) trackActionEnd(FragmentState.State.ON_PAUSE)
            FragmentState.State.ON_DESTROY_VIEW -> if (fragmentState.isOnStop()) trackActionEnd(FragmentState.State.ON_STOP)
            FragmentState.State.ON_DESTROY -> if (fragmentState.isOnDestroyView()) trackActionEnd(FragmentState.State.ON_DESTROY_VIEW)
            FragmentState.State.ON_DETACH -> if (fragmentState.isOnDestroy()) trackActionEnd(FragmentState.State.ON_DESTROY)
            else -> {
            }
        }
        // Stored only after the checks above have read the previous phase, and before the new
        // timer starts.
        fragmentState.state = state
        trackActionStart(state)
    }


    protected open fun trackActionStart(state: FragmentState.State) {
        try {
            val eventAction = mStates[state.ordinal].toString()
            // Copied at the start of the create timer, so a setWidgetInfo call after
            // super.onCreate does not change the info ON_CREATE ends with.
            if (state == FragmentState.State.ON_CREATE) mCreateWidgetInfo = mWidgetInfo
            // Runs whether or not sandbox is set; only ending the timer needs it.
            val event = BaseMetricUtils.createEvent(eventAction, mWidgetInfo)
            BaseMetricUtils.startPerformanceTimer(event)
        } catch (e: Exception) {
            Log.i(TAG, "BaseNativeFragment trackActionStart error: ${e.fillInStackTrace()}")
        }
    }

    protected open fun trackActionEnd(state: FragmentState.State) {
        try {
            val eventAction = mStates[state.ordinal].toString()
            // Without a sandbox no timer is ended or published, although its start was still
            // recorded by trackActionStart.
            if (sandbox != null) {
                // Each ended metric carries nativeWidgetType set to this class's tag.
                val metricFragment = hashMapOf<String?, String?>(
                    "nativeWidgetType" to TAG)
                // ON_ATTACH ends without widget info. Its timer started in onAttach, before a
                // subclass's onCreate could call setWidgetInfo.
                // ON_CREATE ends with the widget info its timer started with, since a subclass may
                // call setWidgetInfo after super.onCreate.
                if (state == FragmentState.State.ON_CREATE) {
                    BaseMetricUtils.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.createEvent(eventAction, mCreateWidgetInfo), metricFragment, sandbox)
                } else if (state != FragmentState.State.ON_ATTACH) {
                    BaseMetricUtils.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.createEvent(eventAction, mWidgetInfo), metricFragment, sandbox)
                } else {
                    BaseMetricUtils.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.createEvent(eventAction, null), metricFragment, sandbox)
                }
            }
        } catch (e: Exception) {
            // Any exception is only logged, so tracking does not break the lifecycle callback.
            Log.i(TAG, "BaseNativeFragment trackActionEnd error: ${e.fillInStackTrace()}")
        }
    }

}
