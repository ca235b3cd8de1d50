package com.intuit.utilities.components.reliabletransmission;

/**
 * Sends a request and tells its callback how it went.
 */
public interface Dispatcher {
    void setDispatcherCallback(DispatcherCallback callback);

    void dispatch(NetworkRequest networkRequest);
}
