package com.intuit.intuitappshelllib.BaseView

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.intuit.appshellwidgetinterface.Enum.ActivityState
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource
import com.intuit.appshellwidgetinterface.widget.BaseNativeActivity
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.eventBase.DefaultLoggingDelegate
import com.intuit.intuitappshelllib.eventBase.DefaultPerformanceDelegate
import com.intuit.intuitappshelllib.util.BaseViewContextDelegate
import timber.log.Timber

/**
 * Activity base class that wires App Shell sandbox and delegates into the [BaseNativeActivity]
 * lifecycle and exposes an explicit [ActivityState] model.
 */
open class AppShellBaseActivity : BaseNativeActivity() {
    private val TAG = "AppShellBaseActivity"
    /**
     * Each activity instance starts with its own state object.
     */
    override var activityState: ActivityState = ActivityState()

    /**
     * Exposes the tracking context for host apps; empty by default.
     */
    override val trackingContext: MutableMap<String, Any> get() {
        return hashMapOf<String, Any>()
    }

    /**
     * Creates a widget sandbox from the shell app sandbox before the base implementation runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.tag(TAG).i(" AppShellBaseActivity onCreate")

        val appShell = AppShell.getInstance()
        val appSandbox = appShell.getAppSandbox()

        // Each activity gets a new AppSandbox around the shared app sandbox, assigned before
        // super.onCreate so the base onCreate already sees it.
        sandbox = AppSandbox(appSandbox)
        sandbox?.source = SandboxSource.WIDGET
        super.onCreate(savedInstanceState)
    }

    /**
     * Ensures contextual delegates including logging and performance are wrapped with shell
     * specific instances bound to this sandbox.
     */
    override fun onStart() {
        // Delegates are adjusted after super.onStart, and again on every start, since onStart
        // repeats after onRestart.
        super.onStart()
        sandbox?.also {
            // The type check keeps repeated starts from wrapping an already wrapped context
            // delegate.
            if(it.contextDelegate != null && it.contextDelegate !is BaseViewContextDelegate){
                it.contextDelegate = BaseViewContextDelegate(it.contextDelegate,mWidgetInfo)
            }
            // Only the default performance delegate is rebound to this sandbox and a custom one is
            // kept. The replacement is also a default one, so it is rebuilt on each start.
            if(it.performanceDelegate != null && it.performanceDelegate is DefaultPerformanceDelegate){
                it.performanceDelegate = DefaultPerformanceDelegate(it)
            }
            if(it.loggingDelegate != null && it.loggingDelegate is DefaultLoggingDelegate){
                val delegate = it.loggingDelegate as DefaultLoggingDelegate
                // The new logging delegate is built from the previous one plus this sandbox, so
                // each start derives from the latest instance.
                it.loggingDelegate = DefaultLoggingDelegate(delegate,it)
            }
        }
        Timber.tag(TAG).i("AppShellBaseActivity onStart")

    }

    /**
     * Logs when the activity resumes.
     */
    override fun onResume() {
        super.onResume()
        Timber.tag(TAG).i(" AppShellBaseActivity onResume")
    }

    /**
     * Logs when the activity pauses.
     */
    override fun onPause() {
        super.onPause()
        Timber.tag(TAG).i(" AppShellBaseActivity onPause")
    }

    /**
     * Logs when the activity stops.
     */
    override fun onStop() {
        super.onStop()
        Timber.tag(TAG).i(" AppShellBaseActivity onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).i(" AppShellBaseActivity onDestroy")
    }

    /**
     * Logs when the activity restarts.
     */
    override fun onRestart() {
        super.onRestart()
        Timber.tag(TAG).i(" AppShellBaseActivity onRestart")
    }

    /**
     * Called when the activity is being destroyed
     */
    override fun onDestroyActivity() {
        Timber.tag(TAG).i(" AppShellBaseActivity activityOnDestroy")
        super.onDestroyActivity()
    }

    /**
     * Test helper for updating the activity state without relying on lifecycle callbacks.
     */
    @VisibleForTesting
    override fun setState(state: ActivityState.State) {
        // Changes only the state field; no lifecycle callback runs.
        activityState.state = state
    }

}
