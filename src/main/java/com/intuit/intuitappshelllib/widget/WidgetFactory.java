/*
 * Fetches widget descriptors through the plugin manager and turns a descriptor into a Widget. For
 * a web descriptor it looks up, in WebSessionManager, the ready session the descriptor names and
 * passes that session's shell proxy into the Widget. A plain descriptor gets a Widget without a
 * proxy, and any other descriptor fails. Results go only to the callback, and each call invokes
 * exactly one of onSuccess or onFailure.
 */
package com.intuit.intuitappshelllib.widget;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WebWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.hydration.WebSession;
import com.intuit.intuitappshelllib.hydration.WebSessionManager;
import com.intuit.intuitappshelllib.webshell.WebShellProxy;
import com.intuit.intuitappshelllib.widget.listeners.IWidgetSpecServiceCallback;

/**
 * Builds widgets from their descriptors. A web widget is bound to the ready web session its
 * descriptor names, whose shell proxy then loads it.
 */
public class WidgetFactory {

    public void fetchWidgetConfig(String widgetName, IWidgetSpecServiceCallback callback) {
        // The descriptor arrives through the callback, not as a return value.
        AppShell.getInstance().getPluginManager().getWidgetSpecs(widgetName, callback);
    }

    public void createWidget(IWidgetDescriptor descriptor, WebSessionManager webSessionManager, ISandbox sandbox, IWidgetCallback callback) {
        // The web check comes first, so a descriptor that is an instance of both types is built as
        // a web widget.
        if (descriptor instanceof WebWidgetDescriptor) {
            WebWidgetDescriptor web = (WebWidgetDescriptor) descriptor;
            WebSession session = webSessionManager.getWebSession(web.webSession);
            // Sessions appear only after prepareWebSessions has readied them. A widget created
            // before that, or after its session was released, fails here with
            // WebSessionConfigNotFound.
            if (session == null) {
                callback.onFailure(new AppShellError("com.intuit.IntuitShell.widget",
                        AppShellErrorCodes.WidgetErrorCode.WebSessionConfigNotFound.getValue(), "No ready web session: " + web.webSession));
                return;
            }
            // The widget shares the session's proxy rather than getting its own, so several
            // widgets on one session go through the same proxy.
            callback.onSuccess(new Widget(web.id, web.version, sandbox, session.getWebShellProxy()));
        } else if (descriptor instanceof WidgetDescriptor) {
            WidgetDescriptor widget = (WidgetDescriptor) descriptor;
            callback.onSuccess(new Widget(widget.id, widget.version, sandbox, null));
        } else {
            callback.onFailure(new AppShellError("com.intuit.IntuitShell.widget",
                    AppShellErrorCodes.WidgetErrorCode.InvalidDescriptor.getValue(), "Unsupported widget descriptor"));
        }
    }

    /**
     * A created widget with its own sandbox; a web widget also holds the shell proxy that loads it.
     */
    public static class Widget implements IWidget {
        private final String id;
        private final String version;
        public final ISandbox sandbox;
        /**
         * Null for widgets that are not web widgets.
         */
        public final WebShellProxy webShellProxy;

        Widget(String id, String version, ISandbox sandbox, WebShellProxy webShellProxy) {
            this.id = id;
            this.version = version;
            this.sandbox = sandbox;
            this.webShellProxy = webShellProxy;
        }

        @Override
        public String getWidgetId() {
            return id;
        }

        @Override
        public String getWidgetVersion() {
            return version;
        }
    }
}
