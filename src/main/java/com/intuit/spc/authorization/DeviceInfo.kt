/*
 * Produces a device identifier and caches it in this object for the life of the process. The first
 * call hashes ANDROID_ID with SHA-256 and encodes it as URL-safe Base64. If that throws, a random
 * UUID is used instead. Later calls return the cached value, and resetDeviceId clears it so the
 * next call derives the identifier again.
 */
package com.intuit.spc.authorization

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Base64

import androidx.annotation.VisibleForTesting

import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.DeviceInfoException

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.UUID

object DeviceInfo {

    private var deviceId: String? = null

    fun getDeviceId(androidContext: Context?): String {
        Logger.getInstance().logMethod()
        // The derivation runs only while nothing is cached. A null or empty ANDROID_ID throws
        // DeviceInfoException, which is caught here. The fallback UUID is then cached, so it is
        // reused on later calls in this process.
        deviceId = deviceId ?: try {
            getDeviceIdInternal(androidContext)
        } catch (e: Exception) {
            fallbackDeviceId(e)
        }
        Logger.getInstance().logSensitive("deviceId - $deviceId")
        return this.deviceId!!
    }

    private fun fallbackDeviceId(exception: Exception? = null): String {

        Logger.getInstance()
            .logError(exception?.localizedMessage ?: "Unable to create a device id, fallback to GUID")
        // if the device id could not be derived - create a uuid
        return UUID.randomUUID().toString()
    }

    @SuppressLint("HardwareIds")
    private fun getDeviceIdInternal(androidContext: Context?): String {
        val androidId =
            Settings.Secure.getString(androidContext?.contentResolver, Settings.Secure.ANDROID_ID)
                ?: throw DeviceInfoException()

        if (androidId.isEmpty()) throw DeviceInfoException()

        val digest = MessageDigest.getInstance("SHA-256")
        val androidIdBytes = androidId.toByteArray(StandardCharsets.UTF_8)
        // the id bytes are fed to the digest twice: once via update and once via digest
        digest.update(androidIdBytes)
        // The hash covers the bytes followed by themselves, so "ab" is hashed as "abab". Feeding
        // them only once would change every derived id.
        val sha256Bytes = digest.digest(androidIdBytes)
        // The 32 hash bytes encode to 44 characters ending in one "=" of padding, with "-" and "_"
        // in place of "+" and "/" and no trailing newline.
        val sha256s = Base64.encodeToString(sha256Bytes, Base64.URL_SAFE or Base64.NO_WRAP)

        return formatDeviceId(sha256s)
    }

    /**
     * With the 32-byte hash, the single trailing "=" becomes "-", so the length stays 44.
     */
    private fun formatDeviceId(id: String): String {
        // Replace "=" in the device ID with "-"
        return id.replace("=", "-")
    }

    @VisibleForTesting
    fun resetDeviceId() {
        deviceId = null
    }
}
