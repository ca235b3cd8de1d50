package com.intuit.appshellwidgetinterface.widget;

import com.intuit.appshellwidgetinterface.callbacks.IErrorCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A UI element (button, menu item, ...) that a widget asks the host to show; its action goes back
 * to the widget through the action delegate.
 */
public class WidgetElement {
    public String id;
    public String type;
    public String title;
    public String action;
    private transient WidgetElementActionDelegate actionDelegate;

    public WidgetElement(JSONObject json, WidgetElementActionDelegate actionDelegate) throws JSONException {
        this.id = json.optString("id", null);
        this.type = json.optString("type", null);
        this.title = json.optString("title", null);
        this.action = json.optString("action", null);
        this.actionDelegate = actionDelegate;
    }

    /**
     * Called by the host when the user acts on the element.
     */
    public void performAction(IErrorCallback callback) {
        actionDelegate.handleWidgetUIElementAction(this, callback);
    }

    public interface WidgetElementActionDelegate {
        void handleWidgetUIElementAction(WidgetElement element, IErrorCallback callback);
    }
}
