/*
 * Holds the string keys shared by bridge message code, such as payload and context field names.
 * The widget event handler reads name, data and error from the payload, code, message and
 * stackTrace from the parsed error, and widgetId from the context.
 */
package com.intuit.intuitappshelllib.bridge.json;

/**
 * As interface fields these are implicitly public static final, so they are used as plain
 * constants.
 */
public interface BridgeMessageConstants {

    String ACTION = "action";
    String NAME_SPACE = "nameSpace";
    String CATEGORY = "category";
    String COMMAND = "command";
    String PAYLOAD = "payload";
    String CALLBACK_ID = "callbackID";
    String EVENT_NAME = "eventName";
    String EVENT_DATA = "eventData";
    String CONTEXT = "context";
    String ELEMENT_ID = "elementId";
    String EXTENSION_ACTION = "extensionAction";
    String LEVEL_NAME = "levelName";
    String CODE = "code";
    String MESSAGE = "message";
    String STACK_TRACE = "stackTrace";
    String DATA = "data";
    String WIDGET_ID = "widgetId";
    String PROMISE_CALLBACK_ID = "promiseCallbackID";

    String PROFILE = "profile";
    String PROFILE_NAME = "_profileName";
    String MARKS = "_marks";
    String MEASURE_START_TIMES = "_measureStartTimes";
    String PROFILE_DATA= "_data";
    String START = "start";
    String END = "end";

    String NAME = "name";
    String ERROR = "error";
    String ELEMENT_INVOKED = "elementInvoked";
}
