package com.intuit.utilities.components.reliabletransmission;

/**
 * Told how each request of a queue went.
 */
public interface ItemQueueCallback {
    void onSuccess(ItemQueue itemQueue, NetworkRequest networkRequest);

    void onError(ItemQueue itemQueue, NetworkRequest networkRequest, Exception error);

    /**
     * Last chance to change the request (e.g. its headers) before it is sent.
     */
    void onPrepareNetworkRequest(ItemQueue itemQueue, NetworkRequest networkRequest);
}
