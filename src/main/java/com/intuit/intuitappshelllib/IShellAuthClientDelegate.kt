package com.intuit.intuitappshelllib

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback

/**
 * Supplies app specific auth headers for shell scoped requests.
 */
interface IShellAuthClientDelegate {
    /**
     * Retrieves application authentication headers for shell requests.
     *
     * @param callback Invoked with the auth headers map.
     */
    fun getApplicationAuthHeaders(callback: ICompletionCallback<Map<String, String>>)
}
