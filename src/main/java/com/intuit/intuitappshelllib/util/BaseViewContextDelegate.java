/*
 * Wraps another context delegate for one widget: every call except getWidgetInfo goes to the
 * wrapped delegate, while widget info comes from the WidgetInfo given at construction. A null
 * wrapped delegate is allowed; the getters then return null and the async methods return without
 * invoking the callback.
 */
package com.intuit.intuitappshelllib.util;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;

import java.util.Map;

public class BaseViewContextDelegate implements IContextDelegate {
    IContextDelegate mIContextDelegate;
    WidgetInfo mWidgetInfo;

    /**
     * Neither argument is checked, so either may be null.
     */
    public BaseViewContextDelegate(IContextDelegate iContextDelegate, WidgetInfo widgetInfo) {
        mIContextDelegate = iContextDelegate;
        mWidgetInfo = widgetInfo;
    }

    @Override
    public HostAppInfo getHostAppInfo() {
        return (mIContextDelegate != null) ? mIContextDelegate.getHostAppInfo() : null;
    }

    @Override
    public ServerInfo getServerInfo() {
        return (mIContextDelegate != null) ? mIContextDelegate.getServerInfo() : null;
    }

    @Override
    public RealmInfo getRealmInfo() {
        return (mIContextDelegate != null) ? mIContextDelegate.getRealmInfo() : null;
    }

    @Override
    public void getRealmInfoAsync(ICompletionCallback<RealmInfo> iCompletionCallback) {
        // With no wrapped delegate the callback is never called, so a caller waiting on it gets no
        // response.
        if (null != mIContextDelegate)
            mIContextDelegate.getRealmInfoAsync(iCompletionCallback);
    }

    @Override
    public void getAdditionalContextInfo(ICompletionCallback<Map<String, Object>> iCompletionCallback) {
        if (null != mIContextDelegate)
            mIContextDelegate.getAdditionalContextInfo(iCompletionCallback);
    }

    @Override
    public UserInfo getUserInfo() {
        return (mIContextDelegate != null) ? mIContextDelegate.getUserInfo() : null;
    }

    @Override
    public void getUserInfoAsync(ICompletionCallback<Object> iCompletionCallback) {
        if (null != mIContextDelegate)
            mIContextDelegate.getUserInfoAsync(iCompletionCallback);
    }

    @Override
    public WidgetInfo getWidgetInfo() {
        // Answered locally, never from the wrapped delegate, so two wrappers over the same
        // delegate can report different widgets.
        return mWidgetInfo;
    }
}
