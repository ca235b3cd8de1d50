/*
 * Builds a new sandbox for each fragment from the shell's app sandbox when the fragment attaches.
 * In onCreate it then swaps the sandbox's context, performance and logging delegates for shell
 * versions tied to that sandbox and the widget info. The order matters: onAttach must set the
 * sandbox before onCreate reads it. Every other lifecycle override calls the base class and logs
 * under one Timber tag.
 */
package com.intuit.intuitappshelllib.BaseView

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource
import com.intuit.appshellwidgetinterface.widget.BaseNativeFragment
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.eventBase.DefaultLoggingDelegate
import com.intuit.intuitappshelllib.eventBase.DefaultPerformanceDelegate
import com.intuit.intuitappshelllib.util.BaseViewContextDelegate
import timber.log.Timber

/**
 * Shell-aware base fragment wiring [BaseNativeFragment] behavior into App Shell abstractions.
 *
 * This class injects the shared sandbox, logging, performance and context delegates.
 */
open class AppShellBaseFragment : BaseNativeFragment() {

    /**
     * Metadata describing this widget instance.
     */
    override var mWidgetInfo: IContextDelegate.WidgetInfo? = null
    private val TAG = "AppShellBaseFragment"

    /**
     * Supplies contextual tracking attributes. Subclasses can override to surface analytics data.
     */
    override val trackingContext: MutableMap<String, Any> get() {
        // A new empty map is built on each read, so entries a caller puts into it are not kept.
        return hashMapOf<String, Any>()
    }

    /**
     * Initializes shell sandbox state once the fragment is attached to a host.
     */
    override fun onAttach(context: Context) {
        Timber.tag(TAG).i(" AppShellBaseFragment onAttach")


        val appShell = AppShell.getInstance()
        val appSandbox = appShell.getAppSandbox()

        // Assigned before super.onAttach runs, so the sandbox is already set both then and when
        // onCreate later wraps its delegates. SandboxSource.WIDGET marks it as a widget sandbox.
        sandbox = AppSandbox(appSandbox)
        sandbox?.source = SandboxSource.WIDGET

        super.onAttach(context)
    }

    /**
     * Adds shell specific delegates to the sandbox once the base fragment infrastructure is ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(TAG).i(" AppShellBaseFragment onCreate")
        sandbox?.also {
            // The !is check keeps a context delegate that is already a BaseViewContextDelegate
            // from being wrapped twice. mWidgetInfo is passed as it stands and may still be null
            // here.
            if(it.contextDelegate != null && it.contextDelegate !is BaseViewContextDelegate){
                it.contextDelegate = BaseViewContextDelegate(it.contextDelegate,mWidgetInfo)
            }
            // Only a DefaultPerformanceDelegate is replaced, with a new one built from this
            // sandbox. Delegates of any other type are left untouched.
            if(it.performanceDelegate != null && it.performanceDelegate is DefaultPerformanceDelegate){
                it.performanceDelegate = DefaultPerformanceDelegate(it)
            }
            if(it.loggingDelegate != null && it.loggingDelegate is DefaultLoggingDelegate){
                // The existing logging delegate is handed to the new one together with the
                // sandbox. Unlike the context delegate, there is no guard against wrapping a
                // delegate that was already wrapped.
                val delegate = it.loggingDelegate as DefaultLoggingDelegate
                it.loggingDelegate = DefaultLoggingDelegate(delegate,it)
            }
        }
    }

    /**
     * Logs view creation.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.tag(TAG).i(" AppShellBaseFragment onCreateView")
        // The base class's view is returned unchanged; this override only adds logging.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Logs when the host activity has been created.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.tag(TAG).i(" AppShellBaseFragment onActivityCreated")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(TAG).i(" AppShellBaseFragment onStart")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(TAG).i(" AppShellBaseFragment onResume")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(TAG).i(" AppShellBaseFragment onPause")
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(TAG).i(" AppShellBaseFragment onStop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(TAG).i(" AppShellBaseFragment onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).i(" AppShellBaseFragment onDestroy")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(TAG).i(" AppShellBaseFragment onDetach")
    }

    /**
     * Logs fragment detachment.
     */
    override fun onDetachFragment() {
        // This override only logs and does not call a super implementation.
        Timber.tag(TAG).i(" AppShellBaseFragment onDetachFragment")
    }

}
