/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It has no
 * experiment service behind it, so its cache holds no experiments: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.client;

import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

public interface CallbackListener<T> {
    void onSuccess(T result);

    void onFailure(IXPException exception);
}
