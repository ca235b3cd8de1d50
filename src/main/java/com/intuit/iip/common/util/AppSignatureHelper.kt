/*
 * Reads signing certificates through PackageManager, choosing the API by the platform level.
 */
package com.intuit.iip.common.util

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build

/** The certificates this app's package is signed with. */
object AppSignatureHelper {
    /**
     * An unknown packageName makes getPackageInfo throw NameNotFoundException, and nothing here
     * catches it.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getSignatures(packageManager: PackageManager, packageName: String): List<Signature> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and later, a null signingInfo or signer array ends as an empty list
            // through orEmpty.
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo?.apkContentsSigners?.toList()
        } else {
            // Before API 28, the deprecated signatures array is used; null likewise becomes empty.
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures?.toList()
        }.orEmpty()
}
