/*
 * Reads the device's Android ID, using a fixed identifier whenever the setting is null or empty.
 */
package com.intuit.iip.common.util.extensions

import android.content.Context
import android.provider.Settings

internal val Context.androidId get() = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)?.ifEmpty { null } ?: "7DFF65EF-031D-47D6-83E2-666CFF292D1A"
