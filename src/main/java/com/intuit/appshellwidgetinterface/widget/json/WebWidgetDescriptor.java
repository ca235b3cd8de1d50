package com.intuit.appshellwidgetinterface.widget.json;

/**
 * A web widget as a plugin's "widgets" entry gives it; it is loaded into a web session.
 */
public class WebWidgetDescriptor implements IWidgetDescriptor {
    public String id;
    public String version;
    /** Name of the web session (see the "webSessions" extension) the widget is loaded into. */
    public String webSession;
}
