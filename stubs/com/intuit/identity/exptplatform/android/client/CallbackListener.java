/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.client;

import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

public interface CallbackListener<T> {
    void onSuccess(T result);

    void onFailure(IXPException exception);
}
