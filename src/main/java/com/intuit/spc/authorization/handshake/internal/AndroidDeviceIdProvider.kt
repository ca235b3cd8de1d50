/*
 * Answers DeviceIdProvider requests with whatever the getAndroidId extension returns for the
 * stored Context, asking again on every call.
 */
package com.intuit.spc.authorization.handshake.internal

import android.content.Context

import com.intuit.iip.common.util.extensions.getAndroidId

/**
 * Android specific implementation of the [DeviceIdProvider] interface
 */
internal class AndroidDeviceIdProvider(private val context: Context) : DeviceIdProvider {
    override fun getDeviceId(): String {
        return context.getAndroidId()
    }
}
