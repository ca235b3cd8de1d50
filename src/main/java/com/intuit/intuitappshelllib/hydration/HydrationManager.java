/*
 * Hydrates a web session in three asynchronous steps. It picks the hydration URL for the app
 * environment and strategy, asks the host's auth client delegate for headers, and then calls the
 * URL. On success the response cookies are saved and the callback gets the response's base URL. A
 * missing URL, a missing delegate, a header failure or a request failure each end in
 * callback.onFailure, and no step calls the callback twice.
 */
package com.intuit.intuitappshelllib.hydration;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.IShellAuthClientDelegate;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;
import com.intuit.intuitappshelllib.widget.HydrationStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Hydrates a web session: calls the hydration URL of the app's environment (the QBO one for the
 * qbo strategy, with the edge-type header; else the IUS one) with the host's auth headers and
 * keeps the cookies it sets. The callback gets the base URL the service named.
 */
public class HydrationManager {
    private final HydrationConfig mHydrationConfig;

    public HydrationManager(HydrationConfig hydrationConfig) {
        mHydrationConfig = hydrationConfig;
    }

    public HydrationConfig getHydrationConfig() {
        return mHydrationConfig;
    }

    public void hydrate(final ICompletionCallback<String> callback) {
        final ConfigManager config = ConfigManager.getInstance();
        final boolean qbo = mHydrationConfig.getHydrationStrategy() == HydrationStrategy.qbo;
        final String url = qbo ? config.getQBOHydrationUrl(config.getAppEnvironment(), mHydrationConfig.getBrand())
                : config.getIUSHydrationUrl(config.getAppEnvironment());
        // The URL is checked before the delegate, so a missing URL is the error reported when both
        // are absent.
        if (url == null) {
            callback.onFailure(new AppShellError("com.intuit.IntuitShell.hydration",
                    AppShellErrorCodes.HydrationErrorCode.EmptyRealmOrHydrationUrl.getValue(), "No hydration url for " + mHydrationConfig));
            return;
        }
        final ICompletionCallback<HydrationResponse> onResponse = new ICompletionCallback<HydrationResponse>() {
            @Override
            public void onSuccess(HydrationResponse response) {
                // Saved before the caller is told, so the cookies are in place before it loads the
                // base URL.
                Utils.saveCookies(response);
                callback.onSuccess(response.baseUrl);
            }

            @Override
            public void onFailure(AppShellError error) {
                callback.onFailure(error);
            }
        };
        IShellAuthClientDelegate auth = AppShell.getInstance().getShellAuthClientDelegate();
        if (auth == null) {
            callback.onFailure(new AppShellError("com.intuit.IntuitShell.hydration",
                    AppShellErrorCodes.HydrationErrorCode.NoDelegate.getValue(), "No auth client delegate to sign the hydration request"));
            return;
        }
        auth.getApplicationAuthHeaders(new ICompletionCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> authHeaders) {
                // Copies the auth headers, so adding the edge-type header leaves the delegate's
                // map unchanged.
                Map<String, String> headers = new HashMap<>(authHeaders);
                // The edge header goes only on qbo requests, and only when a key is configured.
                if (qbo && config.getQBOHeaderEdgeTypeKey() != null) {
                    headers.put(config.getQBOHeaderEdgeTypeKey(), config.getQBOHeaderEdgeType());
                }
                // Runs only after the headers arrive; its result flows through onResponse to the
                // caller.
                Utils.doHydrationUsingURLConnection(url, headers, onResponse);
            }

            @Override
            public void onFailure(AppShellError error) {
                callback.onFailure(error);
            }
        });
    }
}
