/*
 * Implements the logging library's ILNotify callbacks: success and error are only logged, while
 * onPrepareNetworkRequest supplies headers for outgoing log requests. The headers come from
 * AppShell's auth client delegate, whose asynchronous callback is bridged into a blocking call
 * through a CompletableDeferred raced against Constants.TIMEOUT_MILLIS. If the delegate is
 * missing, reports failure or does not answer in time, an empty map is returned.
 */
package com.intuit.intuitappshelllib.Logging

import android.util.Log
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.util.Constants
import com.intuit.logging.ILNotify
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

class ShellILNotify : ILNotify {

    companion object {
        private const val TAG = "ShellILNotify"
    }

    override fun onSuccess() {
        Log.i(TAG, "logging successful")
    }

    override fun onError(throwable: Throwable) {
        Log.e(TAG, "logging unsuccessful")
    }

    /**
     * Blocks the calling thread with runBlocking until the delegate answers or the timeout
     * expires.
     */
    override fun onPrepareNetworkRequest(currentHeaders: MutableMap<String, String>): MutableMap<String, String>? {
        val headerPair = mutableMapOf<String, String>()
        val appshellAuthClientDelegate = AppShell.getInstance().shellAuthClientDelegate
        if (appshellAuthClientDelegate == null) {
            Timber.tag(TAG).e("shellAuthClientDelegate is null")
            return headerPair
        }
        // Completed by whichever callback fires first; onFailure completes it with null.
        val authHeadersResult = CompletableDeferred<Map<String, String>?>()
        runBlocking {
            // withTimeoutOrNull yields null on timeout, so the let below is skipped and headerPair
            // stays empty.
            withTimeoutOrNull(Constants.TIMEOUT_MILLIS) {
                appshellAuthClientDelegate.getApplicationAuthHeaders(object :
                        ICompletionCallback<Map<String, String>> {
                    override fun onSuccess(authHeaders: Map<String, String>?) {
                        Timber.tag(TAG)
                                .i("shellAuthClientDelegate getApplicationAuthHeaders onSuccess")
                        // Only headers delivered to onSuccess within the limit reach the
                        // returned map; a null map adds nothing.
                        authHeadersResult.complete(authHeaders)
                    }

                    override fun onFailure(appError: AppShellError?) {
                        Timber.tag(TAG).e("shellAuthClientDelegate getApplicationAuthHeaders onFailure: ${appError}")
                        authHeadersResult.complete(null)
                    }
                })
                authHeadersResult.await()
            }?.let {
                headerPair.putAll(it)
            }
        }
        return headerPair
    }
}
