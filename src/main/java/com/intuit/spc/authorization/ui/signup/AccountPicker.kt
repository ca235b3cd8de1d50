package com.intuit.spc.authorization.ui.signup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.HintRequest
import com.intuit.spc.authorization.handshake.internal.Logger

/**
 * Offers the e-mail addresses of the device's accounts (the Smart Lock hint picker) for a form's
 * e-mail field; the one the user picks, or null when the picker is dismissed, goes to
 * [onEmailAddressPicked]. The fragment forwards its activity results to [onActivityResult].
 */
internal class AccountPicker(private val fragment: Fragment, private val onEmailAddressPicked: (String?) -> Unit) {

    private var credentialsClient: CredentialsClient? = null

    fun attach(context: Context) {
        credentialsClient = Credentials.getClient(context)
    }

    fun detach() {
        credentialsClient = null
    }

    /** Opens the picker; nothing happens while the fragment is detached. */
    fun show() {
        val hintRequest = HintRequest.Builder()
            .setHintPickerConfig(CredentialPickerConfig.Builder()
                .setShowCancelButton(true)
                .setPrompt(CredentialPickerConfig.Prompt.SIGN_UP)
                .build())
            .setEmailAddressIdentifierSupported(true)
            .build()
        val intent = credentialsClient?.getHintPickerIntent(hintRequest) ?: return
        try {
            fragment.startIntentSenderForResult(intent.intentSender, REQUEST_CODE, null, 0, 0, 0, null)
        } catch (e: IntentSender.SendIntentException) {
            Logger.getInstance().logWarn("Could not start hint picker Intent")
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val credential = if (resultCode == Activity.RESULT_OK) data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY) else null
        onEmailAddressPicked(credential?.id)
    }

    companion object {
        private const val REQUEST_CODE = 0x5150
    }
}
