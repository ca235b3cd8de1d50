/*
 * Shows an error dialog for a FIDO failure. IUSServiceException codes for an invalid challenge
 * token or denied access get specific messages. Everything else falls back to a generic title with
 * the throwable's localized message. When the testing flag is set, the invalid-token dialog also
 * shows the app's signing key hash and offers to copy it.
 */
package com.intuit.iip.fido.android

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Base64
import android.widget.Toast
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.util.AppSignatureHelper
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.TestingConfiguration
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import java.security.MessageDigest

internal fun DialogWrapper.showFidoErrorDialog(throwable: Throwable, testingConfiguration: TestingConfiguration?, onDismiss: (() -> Unit)?) {
    val errorDialog = if (throwable is IUSServiceException) {
        when (throwable.errorCode) {
            IdentityServerException.IdentityServerErrorType.CHALLENGE_TOKEN_INVALID -> {
                // This branch needs a non-null configuration with the flag true; a null
                // configuration takes the else branch.
                if (testingConfiguration?.displayKeyHashOnFidoError == true) {
                    val keyHash = context.getKeyHash()
                    getDialogBuilder(
                        context.getString(R.string.default_error),
                        String.format(context.getString(R.string.sorry_it_looks_like_this_feature_is_not_enabled_for_this_app), keyHash)
                    ).apply {
                        // The copy button is added only when a hash was computed; otherwise the
                        // message is still formatted, with null in place of the hash.
                        keyHash?.let { key ->
                            setNeutralButton(context.getString(R.string.copy_to_clipboard)) { _, _ ->
                                val clipData = ClipData.newPlainText("", key)
                                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clipData)
                                Toast.makeText(context, "Key hash copied to clipboard", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else {
                    getDialogBuilder(
                        context.getString(R.string.default_error),
                        context.getString(R.string.sorry_this_feature_cannot_be_enabled_at_this_time)
                    )
                }
            }
            IdentityServerException.IdentityServerErrorType.ACCESS_DENIED -> {
                getDialogBuilder(
                    context.getString(R.string.sign_in_failure),
                    context.getString(R.string.suspicious_behavior)
                )
            }
            else -> null
        }
    } else {
        // Non-service errors and unlisted codes both leave errorDialog null and reach the generic
        // dialog below.
        null
    }

    (errorDialog ?: getDialogBuilder(
        context.getString(R.string.default_error),
        throwable.localizedMessage
    )).show(onDismiss)
}

/**
 * Returns the Base64 digest of this package's first signature, or null when there is no signature
 * or any step throws.
 */
internal fun Context.getKeyHash(): String? =
    try {
        val packageName = applicationContext.packageName
        val signatures = AppSignatureHelper.getSignatures(packageManager, packageName)
        val signature = signatures.firstOrNull()
        val md = MessageDigest.getInstance("SHA")
        if (signature != null) {
            md.update(signature.toByteArray())
            val result = Base64.encode(
                md.digest(),
                Base64.DEFAULT
            )
            val stringedResult = String(result)
            // Base64.DEFAULT ends its output with a line break, and the last two characters are
            // cut from the text.
            stringedResult.substring(0, stringedResult.length - 2)
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }
