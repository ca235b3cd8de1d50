/*
 * Reads the host app's label, version name and package name from the package manager at
 * construction, and stores them with the passed offering id.
 */
package com.intuit.spc.authorization.handshake.internal.authmetrics.authmetricsevent

import android.content.Context
import android.content.pm.PackageManager

import com.google.gson.annotations.SerializedName

/**
 * Construction throws NameNotFoundException when getPackageInfo can't find the context's own
 * package, so callers must handle it.
 */
internal class HostAppData @Throws(PackageManager.NameNotFoundException::class) constructor(context: Context, offeringId: String) {
    @SerializedName("offeringId")
    private val offeringId = offeringId
    @SerializedName("name")
    private val name: String
    @SerializedName("version")
    private val version: String
    @SerializedName("packageName")
    private val packageName: String

    init {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        name = context.applicationInfo.loadLabel(context.packageManager).toString()
        version = packageInfo.versionName
        packageName = packageInfo.packageName
    }
}
