/*
 * Helpers for the FIDO sign-in screens: narrowing lock-duration choices, turning failures into
 * alert dialogs, recording log lines, and clearing FIDO registrations when a different user signs
 * in. getErrorDialogBuilder chooses a title and message from the exception type, then hands them
 * to getDialogBuilder, which builds the dialog. Both registration-clearing methods compare the
 * stored username with the new one, ignoring case.
 */
package com.intuit.spc.authorization.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.intuit.iip.fido.android.getKeyHash
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType
import com.intuit.spc.authorization.handshake.internal.fido.NokNokLabsResultException
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder
import com.intuit.spc.authorization.handshake.internal.security.SecureData
import com.intuit.spc.authorization.handshake.internal.security.deleteFidoData
import com.intuit.spc.authorization.handshake.internal.security.deleteSignInAndFidoPromptDateTimes
import com.intuit.spc.authorization.handshake.internal.transactions.fido.deregistration.DeleteAllLocalRegistrationsAsyncTask
import com.noknok.android.client.appsdk.ResultType

internal object FidoUtil {

    fun filterLockDurationOptions(options: Array<String>, maxLockDurationSeconds: Int): List<String> {
        return if (maxLockDurationSeconds >= 0) {
            // zip pairs each LockDuration value with the option at the same index and stops at the
            // shorter of the two, so the options array must be in enum order. For example, with a
            // max of 60, only options whose duration is 60 seconds or less are kept.
            AuthorizationClientInternal.LockDuration.values()
                    .zip(options)
                    .asSequence()
                    .filter { it.first.seconds <= maxLockDurationSeconds }
                    .map { it.second }
                    .toList()
        } else {
            // A negative max keeps only the first option; an empty options array makes first()
            // throw here.
            listOf(options.first())
        }
    }

    /**
     * An IdentityServerException with any error type other than CHALLENGE_TOKEN_INVALID falls
     * through to the generic dialog at the end.
     */
    fun FragmentActivity.getErrorDialogBuilder(authenticatorType: FidoAuthenticatorType, exception: Exception): AlertDialog.Builder {
        if (exception is IdentityServerException) {
            if (exception.identityServerErrorType == IdentityServerException.IdentityServerErrorType.CHALLENGE_TOKEN_INVALID) {
                // Only debuggable builds show the app key hash, with a copy button; release builds
                // get a fixed message instead.
                if (getApplicationInfo()
                                .flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
                    val hashData = getKeyHash()
                    val title = getString(R.string.default_error)
                    val message =
                            String.format(getString(R.string.sorry_it_looks_like_this_feature_is_not_enabled_for_this_app), hashData)
                    return getDialogBuilder(title, message, hashData)
                } else {
                    return getDialogBuilder(getString(R.string.default_error),
                            getString(R.string.sorry_this_feature_cannot_be_enabled_at_this_time))
                }
            }
        } else if (exception is NokNokLabsResultException) {
            val message = when (exception.resultType) {
                ResultType.NO_MATCH -> getString(R.string.unexpected_error_try_again)
                ResultType.USER_NOT_ENROLLED -> {
                    // USER_NOT_ENROLLED builds its message from a hard-coded English template;
                    // only the authenticator word comes from resources.
                    val fingerprintOrScreenLock = if (authenticatorType == FidoAuthenticatorType.FINGERPRINT) {
                        getString(R.string.fingerprint)
                    } else {
                        getString(R.string.screen_lock)
                    }
                    "Please try again once your device ${fingerprintOrScreenLock.lowercase()} is set up."
                }
                ResultType.KEY_DISAPPEARED_PERMANENTLY -> {
                    getString(R.string.key_disappeared_permanently_generic_message)
                }
                else -> exception.localizedMessage ?: exception.resultType.getMessage(this)
            }
            return getDialogBuilder(getString(R.string.default_error), message)
        }

        return getDialogBuilder(getString(R.string.default_error), exception.localizedMessage)
    }

    fun FragmentActivity.getDialogBuilder(title: String?, message: String?, copyableText: String? = null): AlertDialog.Builder {
        val builder = AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
        if (copyableText != null) {
            // The copy button appears only when copyableText is non-null.
            builder.setNeutralButton(getString(R.string.copy_to_clipboard)) { dialog, which ->
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip label is empty; only the hash text is copied.
                val clip = ClipData.newPlainText("", copyableText)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "Hash copied to clipboard", Toast.LENGTH_SHORT).show()
            }
        }
        return builder
    }

    fun logMessage(className: String, message: String) {
        FlightRecorder.recordLogMessage("INFO", "$className: $message", FlightRecorder.Topic.FIDO)
    }

    @Throws(IntuitAuthorizationException::class)
    fun deleteRegistrationsIfNewUser(newUsername: String, authClient: AuthorizationClientInternal) {
        // If there is a difference in username, we delete the FIDO registration
        val previousUsername = authClient.secureData.username
        // A null stored username deletes nothing, and "Alice" versus "alice" counts as the same
        // user.
        if (previousUsername != null && !previousUsername.equals(newUsername, ignoreCase = true)) {
            authClient.deleteFidoDataAndLocalRegistration()
            // The prompt timestamps are cleared only after the FIDO data and local registration
            // are deleted.
            authClient.secureData.transactionBlocking { deleteSignInAndFidoPromptDateTimes() }
        }
    }

    /**
     * The stored FIDO data is deleted at once, but local registrations are removed by a background
     * task that is started and not awaited.
     */
    fun deleteRegistrationsAsyncIfNewUser(newUsername: String, secureData: SecureData) {
        try {
            val previousUsername = secureData.username
            if (previousUsername != null && !previousUsername.equals(newUsername,
                            ignoreCase = true)) {
                secureData.transactionBlocking { deleteFidoData() }
                DeleteAllLocalRegistrationsAsyncTask().executeTask(DeleteAllLocalRegistrationsAsyncTask.TaskArgs())
            }
        } catch (e: Exception) {
            Logger.getInstance().log(e)
            // Every failure, including one from starting the task, is logged and rethrown as
            // IntuitAuthorizationException with the same message.
            throw IntuitAuthorizationException(e.message, e)
        }
    }

}
