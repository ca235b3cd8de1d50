/*
 * Wraps an AppSDK2 client set up for the UAF protocol on the given activity. It passes on calls to
 * start an operation, process a server response, clear local registrations and check whether
 * authentication is possible. The client and the relying-party settings are each built lazily on
 * first use and then shared by initOperation and processResponse. Failures from every call are
 * rethrown as NnlException, and all calls except checkAuthPossible log the cause first.
 */
package com.intuit.iip.fido.nnl

import android.app.Activity
import com.intuit.iip.fido.nnl.exception.NnlException
import com.intuit.spc.authorization.handshake.internal.Logger
import com.noknok.android.client.appsdk.AppSDK2
import com.noknok.android.client.appsdk.AppSDKException
import com.noknok.android.client.appsdk.AppSDKFactory
import com.noknok.android.client.appsdk.Extension
import com.noknok.android.client.appsdk.ExtensionList
import com.noknok.android.client.appsdk.ProtocolType
import com.noknok.android.client.appsdk.ResultType
import com.noknok.android.client.extension.IExtensionList

internal class NnlAdapter(private val activity: Activity) : INnlAdapter {
    companion object {
        private const val UAF_FACETS_URL = "https://accounts.company.example/uaf/facets.uaf"
    }

    /**
     * Built once on first access, with a UAF protocol instance added, so every later call goes
     * through that same client.
     */
    private val appSDK2 by lazy {
        AppSDK2(activity).apply {
            addAppSDK(AppSDKFactory.createInstance(ProtocolType.UAF))
        }
    }

    private val relyingPartyData by lazy {
        AppSDK2.RPData().apply {
            // Policy checking is off, and the one extension below is marked fail_if_unknown =
            // false.
            checkPolicy = false
            callerActivity = activity
            // All channel binding entries are set to null.
            channelBindings =
                mapOf("serverEndPoint" to null, "tlsServerCertificate" to null, "cid_pubkey" to null, "tlsUnique" to null)

            extensions = ExtensionList(listOf(Extension().apply {
                id = "noknok.auth.biometric_options"
                data = "{ confirmationRequired: false }"
                fail_if_unknown = false
            }))
        }
    }

    /**
     * For SDK exceptions, additionalData is appended to the message, so message "X" with data "Y"
     * becomes "X Additional Data: Y". Any other Throwable keeps its own message.
     */
    override fun initOperation(operation: AppSDK2.Operation): AppSDK2.ResponseData =
        try {
            appSDK2.initOperation(operation, relyingPartyData)
        } catch (ex: AppSDKException) {
            handleError(ex, "${ex.message} Additional Data: ${ex.additionalData}")
        } catch (ex: Throwable) {
            handleError(ex)
        }

    override fun processResponse(response: String): AppSDK2.ResponseData = try {
        appSDK2.process(relyingPartyData, response)
    } catch (ex: AppSDKException) {
        handleError(ex, "${ex.message} Additional Data: ${ex.additionalData}")
    } catch (ex: Throwable) {
        handleError(ex)
    }

    override fun deleteLocalRegistrations() = try {
        appSDK2.clearLocalRegistrations(activity, UAF_FACETS_URL, null)
    } catch (ex: Throwable) {
        handleError(ex)
    }

    /**
     * Unlike the other calls, failures here are wrapped without being logged.
     */
    override fun checkAuthPossible(): ResultType = try {
        appSDK2.checkAuthPossible(activity, "")
    } catch (ex: Throwable) {
        throw NnlException(ex.message, ex)
    }

    /**
     * The Nothing return type lets each catch branch use this as its value. It logs through the
     * shared Logger and always throws.
     */
    private fun handleError(ex: Throwable, message: String? = ex.message): Nothing =
        Logger.getInstance().log(ex).run { throw NnlException(message, ex) }
}
