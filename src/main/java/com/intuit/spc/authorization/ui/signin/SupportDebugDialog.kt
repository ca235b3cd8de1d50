/*
 * Shows a support dialog with the debug message and two buttons, which share either the log
 * history or the metric history through the system share chooser. Both buttons go through
 * createShareIntent, which tries to attach a temporary file URI and falls back to inline text when
 * building that file throws.
 */
package com.intuit.spc.authorization.ui.signin

import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment

/**
 * loggingAuthority is passed to the file helpers as the FileProvider authority; applicationName
 * goes into the share subject and applicationDisplayName into the chooser title.
 */
internal fun BaseAuthorizationClientActivityFragment.showSupportDebugButton(debugMessage: String,
                                                                            loggingAuthority: String,
                                                                            applicationName: String,
                                                                            applicationDisplayName: String) {
    AlertDialog.Builder(requireContext())
        .setTitle(getString(R.string.secret_debug_button))
        .setMessage(debugMessage)
        .setNegativeButton(R.string.alert_share_logs) { dialog, which ->
            createShareIntent(
                this,
                applicationName,
                applicationDisplayName,
                /* subject */
                "Support",
                /* sharePopupTitleRes */
                R.string.share_logs_title,
                { getUriForTemporaryFileWithLogHistory(requireActivity(), loggingAuthority) },
                { getLogHistoryAsString() }
            )
        }
        .setPositiveButton(R.string.alert_share_metrics) { dialog, which ->
            createShareIntent(
                this,
                applicationName,
                applicationDisplayName,
                /* subject */
                "Metrics",
                /* sharePopupTitleRes */
                R.string.share_metrics_title,
                { getUriForTemporaryFileWithMetricHistory(requireActivity(), loggingAuthority) },
                { getMetricHistoryAsString() }
            )
        }
        .setCancelable(true)
        .show()
}

/**
 * extraStream and extraText are lambdas, so each history is produced only when needed: the file
 * first, and the string only if the file step throws.
 */
private fun createShareIntent(fragment: BaseAuthorizationClientActivityFragment,
                              applicationName: String,
                              applicationDisplayName: String,
                              subject: String,
                              @StringRes sharePopupTitleRes: Int,
                              extraStream: () -> Uri?,
                              extraText: () -> String) {
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        // For example, subject "Metrics" with applicationName "App" gives "Metrics info for App".
        putExtra(Intent.EXTRA_SUBJECT, "$subject info for $applicationName")
        type = "text/plain"

        // Fall back to plain text when the file can't be shared
        try {
            // A null URI returned by extraStream is still put, with no fallback; the read-grant
            // flag is added only after the stream call returns without throwing.
            putExtra(Intent.EXTRA_STREAM, extraStream())
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (exception: Exception) {
            putExtra(Intent.EXTRA_TEXT, extraText())
        }
    }
    // "\$PRODUCT" is a literal token in the string resource, replaced here with
    // applicationDisplayName.
    val shareIntent = Intent.createChooser(
        /* target */ sendIntent,
        /* title  */ fragment.getString(sharePopupTitleRes)
            .replace("\$PRODUCT", applicationDisplayName)
    )
    fragment.startActivity(shareIntent)
}
