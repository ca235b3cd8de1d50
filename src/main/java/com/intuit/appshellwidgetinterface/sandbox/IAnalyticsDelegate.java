/*
 * Declares the analytics calls a delegate accepts: named events alone, with extra info, or with
 * parameters to add and remove, plus typed StandardEvent submissions with a payload.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import androidx.annotation.NonNull;

import com.intuit.appshellwidgetinterface.Analytics.StandardEvent;

import java.util.Map;

public interface IAnalyticsDelegate extends IDelegate {

    public void trackEvent(String eventName);

    public void trackEvent(String eventName, Map<String, Object> extraInfo);

    public void trackEvent(String eventName, Map<String, Object> paramsToAdd, Map<String, Object> paramsToRemove);


    void track(@NonNull StandardEvent standardEvent, Map<String, Object> payload);
}
