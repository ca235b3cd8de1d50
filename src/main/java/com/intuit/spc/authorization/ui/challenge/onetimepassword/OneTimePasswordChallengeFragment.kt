/*
 * Runs a one-time code confirmation screen. onViewCreated shows the destination and wires the skip
 * button and the optional edit button. It observes whole codes from codeEntryModel and calls
 * sendCode when the verifier's sendsCode is true. sendCode gets the code length from the verifier,
 * and addCodeEntryFragment attaches a CodeEntryTextWatcher whose finished codes reach verifyCode
 * through codeEntryModel.onCodeEntered. The editor dialog swaps fragmentConfig for one with a new
 * ConfirmationSender and calls sendCode again, so every later step reads the last sender set. All
 * work runs in the view lifecycle scope and stops with the view.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.intuit.iip.common.form.fields.text.phone.PhoneNumber
import com.intuit.iip.common.util.PhoneInputUtil
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.mfa.data.ConfirmationCodeEntryType
import com.intuit.spc.authorization.mfa.data.EmailConfirmationType
import com.intuit.spc.authorization.mfa.data.SMSConfirmationType
import com.intuit.spc.authorization.mfa.data.VoiceConfirmationType
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry.CodeEntryModel
import com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry.CodeEntryTextWatcher
import com.intuit.spc.authorization.ui.challenge.onetimepassword.editor.ConfirmationEditorDialog
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.ConfirmationSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.ConfirmationVerifier
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.VerifyOneTimePasswordResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

/**
 * Asks the user to confirm a phone number or e-mail address with a one-time code. When the
 * [ConfirmationVerifier] sends codes, the code goes out as the screen opens and the entry of a code
 * of the length the server gives follows; a whole code is checked at once, a refused one is cleared
 * with the server's message, an accepted one passes the challenge. The secondary button skips it.
 */
open class OneTimePasswordChallengeFragment : BaseChallengeFragment<OneTimePasswordChallengeFragment.Config>() {

    /**
     * Everything the screen reads at runtime. It is Parcelable, so each field must be Parcelable
     * or a primitive. secondaryButtonText is the string resource shown on the skip button.
     */
    @Parcelize
    data class Config(
        val confirmationSender: ConfirmationSender,
        val confirmationVerifier: ConfirmationVerifier,
        val editBehaviour: EditBehaviour,
        @StringRes val secondaryButtonText: Int
    ) : Parcelable

    companion object {
        /**
         * onViewCreated reads fragmentConfig, so it has to be set here before the fragment is
         * shown.
         */
        fun newInstance(config: Config) = OneTimePasswordChallengeFragment().also {
            it.fragmentConfig = config
        }
    }

    /**
     * Built on first use, which is the screen-loaded metric in onViewCreated, so offeringId is
     * read then rather than when the fragment is constructed.
     */
    val metricsContext by lazy { MetricsContext("One Time Password", offeringId) }

    /** Added to the screen-loaded metric. */
    open val additionalMetricsAttributesOnView: Map<MetricsAttributeName, String> = emptyMap()

    /**
     * The watcher now attached to the code field. It is kept so addCodeEntryFragment can detach it
     * before attaching a new one; otherwise both watchers would react to the same typing.
     */
    private var codeWatcher: CodeEntryTextWatcher? = null

    /**
     * Fragment-scoped model that carries whole codes from the watcher to verifyCode
     * (onCodeEntered) and holds the entry status handed to each watcher.
     */
    private val codeEntryModel by lazy { ViewModelProvider(this).get(CodeEntryModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_one_time_password_challenge, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kotlin map plus: when a key is in both maps, the value from
        // additionalMetricsAttributesOnView wins.
        metricsContext.broadcastScreenLoaded(additionalScreenAttributes + additionalMetricsAttributesOnView)
        val sender = fragmentConfig.confirmationSender
        view.findViewById<TextView>(R.id.one_time_password_destination).text = sender.destination
        view.findViewById<Button>(R.id.one_time_password_secondary_button).apply {
            setText(fragmentConfig.secondaryButtonText)
            // fragmentConfig is read at click time, so after an edit the skip reports the new
            // destination, not the one shown at start.
            setOnClickListener { notifyChallengeSkipped(fragmentConfig.confirmationSender.destination) }
        }
        (fragmentConfig.editBehaviour as? EditBehaviour.ShowEditorDialog)?.let { behaviour ->
            view.findViewById<Button>(R.id.one_time_password_edit_button).apply {
                // Only the ShowEditorDialog behaviour shows the edit button; any other behaviour
                // leaves it as the layout sets it.
                visibility = View.VISIBLE
                setOnClickListener { showEditorDialog(behaviour) }
            }
        }
        // Observing with the view's lifecycle removes the observer when the view is destroyed, so
        // a recreated view does not stack a second observer.
        codeEntryModel.onCodeEntered.observe(viewLifecycleOwner) { verifyCode(it) }
        // When sendsCode is false, this class attaches no code entry here.
        if (fragmentConfig.confirmationVerifier.sendsCode) sendCode()
    }

    /**
     * Suspends on the verifier until it reports the code length, then shows the code entry for
     * that length.
     */
    private fun sendCode() = viewLifecycleOwner.lifecycleScope.launch {
        val sender = fragmentConfig.confirmationSender
        try {
            // For example, a length of 6 makes the watcher below treat the sixth digit as a
            // finished code.
            val codeLength = fragmentConfig.confirmationVerifier.sendCode(authorizationClient, sender)
            // VOICE and EMAIL get their own entry types; every other challenge type, SMS included,
            // gets the SMS type.
            val entryType = when (sender.challengeType) {
                BaseMFATransaction.ChallengeType.VOICE -> VoiceConfirmationType()
                BaseMFATransaction.ChallengeType.EMAIL -> EmailConfirmationType()
                else -> SMSConfirmationType()
            }.apply { maskedDestination = sender.destination }
            // The false reaches addCodeEntryFragment's shouldDelaySkip.
            addCodeEntryFragment(entryType, codeLength, false)
        } catch (e: CancellationException) {
            // Rethrown so that cancellation, such as the view being destroyed, is not shown to the
            // user as an error.
            throw e
        } catch (e: Exception) {
            // A failed send shows the server's message, or a generic one, and no code field is
            // attached.
            showMessage(e.message ?: getString(R.string.unexpected_error_try_again))
        }
    }

    /**
     * The phone editor, on the number the code went to: a number it is given is stored through
     * [EditBehaviour.ShowEditorDialog.updateUserInfoDelegate] and a new code goes to it, by text
     * or call as chosen.
     */
    private fun showEditorDialog(behaviour: EditBehaviour.ShowEditorDialog) {
        val data = behaviour.confirmationEditorData
        val sender = fragmentConfig.confirmationSender
        // The country is worked out from the recorded phone and used below for both the recorded
        // and the confirmation country.
        val country = PhoneInputUtil.countryFromPhone(requireContext(), data.confirmationPhone, data.defaultPhoneCountryList)
        val editor = ConfirmationEditorDialog().apply {
            arguments = Bundle().apply {
                putString(ConfirmationEditorDialog.ARG_RECORDED_PHONE, data.confirmationPhone)
                putSerializable(ConfirmationEditorDialog.ARG_RECORDED_COUNTRY, country)
                putSerializable(ConfirmationEditorDialog.ARG_CONFIRMATION_COUNTRY, country)
                putString(ConfirmationEditorDialog.ARG_CONFIRMATION_PHONE, sender.destination)
                // SMS is preselected unless the current challenge is VOICE, so an EMAIL sender
                // also opens with SMS chosen.
                putBoolean(ConfirmationEditorDialog.ARG_CONFIRMATION_USE_SMS, sender.challengeType != BaseMFATransaction.ChallengeType.VOICE)
                putLong(ConfirmationEditorDialog.ARG_START_TIME, data.phoneEditorTimerStartTime)
                // A null country list stays null; otherwise it is copied into an ArrayList,
                // because the bundle needs one.
                putStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED", data.defaultPhoneCountryList?.let { ArrayList(it) })
            }
        }
        // Runs on each submit from the dialog, in the view scope, so a destroyed view cancels the
        // update.
        editor.setActionHandler { newCountry, phoneNumber, smsVoice, password ->
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    // The raw input is parsed with the chosen country into E.164 form. If parsing
                    // yields null, the text is used as typed.
                    val international = PhoneNumber.fromRawInput(phoneNumber, newCountry)?.e164 ?: phoneNumber
                    // The number is stored before the dialog closes. If storing throws, the dialog
                    // stays open and a toast shows the error, so the user can try again.
                    behaviour.updateUserInfoDelegate.updatePhoneNumber(authorizationClient, international, password)
                    editor.dismiss()
                    val challengeType = if (smsVoice == ConfirmationEditorDialog.ConfirmationType.CONF_TYPE_VOICE)
                        BaseMFATransaction.ChallengeType.VOICE else BaseMFATransaction.ChallengeType.SMS
                    // The whole config is replaced, so sendCode, verifyCode and the skip button
                    // all use the new number from now on.
                    fragmentConfig = fragmentConfig.copy(confirmationSender = ConfirmationSender(international, challengeType))
                    // This starts its own coroutine, so a failed resend goes to the message view
                    // rather than to the toast.
                    sendCode()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), e.message ?: getString(R.string.unexpected_error_try_again), Toast.LENGTH_LONG).show()
                }
            }
        }
        // The class name is used as the fragment tag in the child fragment manager.
        editor.show(childFragmentManager, ConfirmationEditorDialog::class.java.name)
    }

    /**
     * The code field is disabled while the server checks the code. On either success result it
     * stays disabled while the screen moves on.
     */
    private fun verifyCode(code: String) = viewLifecycleOwner.lifecycleScope.launch {
        val codeView = requireView().findViewById<EditText>(R.id.one_time_password_code)
        codeView.isEnabled = false
        try {
            when (fragmentConfig.confirmationVerifier.verifyCode(authorizationClient, fragmentConfig.confirmationSender, code)) {
                // Passed ends this challenge. RequiresEvaluation asks the host for the post-auth
                // challenges instead.
                VerifyOneTimePasswordResult.Passed -> notifyChallengePassed()
                VerifyOneTimePasswordResult.RequiresEvaluation -> notifyAdditionalChallengeRequired(AdditionalChallenge.PostAuthChallenges)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A refused code re-enables the field and empties it so the user can type a new one.
            codeView.isEnabled = true
            codeView.text.clear()
            // Falls back to the code-entry failure text when the exception has no message.
            showMessage(e.message ?: getString(R.string.mfa_confirmation_code_entry_failure_dialog_message_text))
        }
    }

    /**
     * Once shown, the message stays visible; nothing in this class hides it again.
     */
    private fun showMessage(message: String) {
        requireView().findViewById<TextView>(R.id.one_time_password_message).apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    /** Shows the entry of a [codeLength]-digit code for [confirmationCodeEntryType]. */
    open fun addCodeEntryFragment(confirmationCodeEntryType: ConfirmationCodeEntryType, codeLength: Int, shouldDelaySkip: Boolean) {
        val view = requireView()
        // The destination line now shows the entry type's text built from the masked destination,
        // replacing the raw destination set in onViewCreated.
        view.findViewById<TextView>(R.id.one_time_password_destination).text =
            confirmationCodeEntryType.getDisplayValue(requireContext())
        // A length of zero or less leaves the code field untouched and attaches no watcher.
        if (codeLength > 0) {
            view.findViewById<EditText>(R.id.one_time_password_code).apply {
                // A code sent again (to a number from the editor) reuses the entry and its watcher.
                codeWatcher?.let { removeTextChangedListener(it) }
                // The old text is cleared before the new watcher is attached, so leftover digits
                // cannot count toward the new code.
                text.clear()
                // The new watcher gets the length from this send and reports through the same
                // model, so the observer in onViewCreated still receives its codes.
                codeWatcher = CodeEntryTextWatcher(codeLength, codeEntryModel.codeEntryStatus, codeEntryModel.onCodeEntered)
                addTextChangedListener(codeWatcher)
                visibility = View.VISIBLE
                requestFocus()
            }
        }
    }
}
