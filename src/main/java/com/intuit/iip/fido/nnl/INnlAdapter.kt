package com.intuit.iip.fido.nnl

import com.noknok.android.client.appsdk.AppSDK2
import com.noknok.android.client.appsdk.ResultType

/** The Nok Nok UAF operations the FIDO client uses. */
internal interface INnlAdapter {
    fun initOperation(operation: AppSDK2.Operation): AppSDK2.ResponseData

    fun processResponse(response: String): AppSDK2.ResponseData

    fun deleteLocalRegistrations(): ResultType

    fun checkAuthPossible(): ResultType
}
