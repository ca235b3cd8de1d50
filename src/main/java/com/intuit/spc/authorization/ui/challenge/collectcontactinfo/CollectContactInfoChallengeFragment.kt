/*
 * Shows the phone, e-mail and password fields that the challenge type needs, backed by
 * CollectContactInfoChallengeModel. The model also records whether a password is required and
 * whether the requirement was started, so both outlive view and configuration changes. onCreate
 * subscribes to the model's password-required and save-result events and then starts the password
 * requirement once. onViewCreated picks the visible fields from the type and the model, and
 * Continue passes the entered values to the model. A successful save passes this challenge with
 * the option's own type; a failure stays on screen as a message.
 */
package com.intuit.spc.authorization.ui.challenge.collectcontactinfo

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import kotlinx.parcelize.Parcelize

/**
 * Collects the contact info the server asks for (a COLLECT_* challenge): a recovery phone, an e-mail address or
 * either, and the account's password once [CollectContactInfoChallengeModel] requires it (a PASSWORD accompanying the
 * challenge: at once, or as its grace period runs out). Continue stores them at the accounts server (v1/users/me).
 */
internal class CollectContactInfoChallengeFragment : BaseChallengeFragment<CollectContactInfoChallengeFragment.Config>() {

    @Parcelize
    class Config(val challengeOption: ChallengeOption) : Parcelable

    companion object {
        /** The challenges this screen answers. */
        val collectedTypes = setOf(AuthChallenge.COLLECT_RECOVERY_PHONE, AuthChallenge.COLLECT_CONFIRM_RECOVERY_PHONE,
            AuthChallenge.COLLECT_RECOVERY_EMAIL, AuthChallenge.COLLECT_RECOVERY_EMAIL_OR_PHONE)

        fun newInstance(config: Config) = CollectContactInfoChallengeFragment().apply { fragmentConfig = config }
    }

    /**
     * Scoped to this fragment and created on first use, which is in onCreate.
     */
    private val model by lazy { ViewModelProvider(this).get(CollectContactInfoChallengeModel::class.java) }

    override val fragmentLayout = R.layout.fragment_collect_contact_info_challenge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting isPasswordRequired lets a view created later show the field through
        // onViewCreated. The direct visibility change covers a view that already exists; before
        // the view exists, view is null and nothing happens.
        model.passwordRequiredEvent.observe(this) {
            model.isPasswordRequired = true
            view?.findViewById<View>(R.id.collect_contact_info_password)?.visibility = View.VISIBLE
        }
        model.collectContactInfoEvent.observe(this) { result ->
            when (result) {
                is AsyncResult.Success -> notifyChallengePassed(fragmentConfig.challengeOption.type)
                is AsyncResult.Failure -> view?.findViewById<TextView>(R.id.collect_contact_info_message)?.apply {
                    // Falls back to a generic message when the error has none.
                    text = result.error.message ?: getString(R.string.unexpected_error_try_again)
                    visibility = View.VISIBLE
                }
            }
        }
        // The flag lives in the model, so a recreated fragment doesn't start the requirement or
        // its timer a second time.
        if (!model.wasPasswordTimerStarted) {
            model.wasPasswordTimerStarted = true
            // Only the first PASSWORD among the accompanied challenges counts. A grace period
            // above 0 gives AfterMillis, 0 or less gives Immediately, and no such challenge gives
            // None. For example, gracePeriodMillis 30000 becomes AfterMillis(30000).
            model.requirePassword(fragmentConfig.challengeOption.accompaniedChallenges?.firstOrNull { it.type == AuthChallenge.PASSWORD }?.let {
                if (it.gracePeriodMillis > 0) PasswordRequirementType.AfterMillis(it.gracePeriodMillis) else PasswordRequirementType.Immediately
            } ?: PasswordRequirementType.None)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val type = fragmentConfig.challengeOption.type
        val phone = view.findViewById<EditText>(R.id.collect_contact_info_phone)
        val email = view.findViewById<EditText>(R.id.collect_contact_info_email)
        val password = view.findViewById<EditText>(R.id.collect_contact_info_password)
        // The phone field shows for every type except e-mail-only. The e-mail field shows only for
        // the e-mail and e-mail-or-phone types, so COLLECT_RECOVERY_EMAIL_OR_PHONE shows both.
        phone.visibility = if (type == AuthChallenge.COLLECT_RECOVERY_EMAIL) View.GONE else View.VISIBLE
        email.visibility = if (type == AuthChallenge.COLLECT_RECOVERY_EMAIL || type == AuthChallenge.COLLECT_RECOVERY_EMAIL_OR_PHONE) View.VISIBLE else View.GONE
        password.visibility = if (model.isPasswordRequired) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.collect_contact_info_button).setOnClickListener {
            // A hidden or blank field counts as absent, so text left in a hidden field is never
            // sent.
            val phoneNumber = phone.text.toString().trim().takeIf { phone.visibility == View.VISIBLE && it.isNotEmpty() }
            val emailAddress = email.text.toString().trim().takeIf { email.visibility == View.VISIBLE && it.isNotEmpty() }
            // Nothing is sent until a phone number or an e-mail address is given. The password is
            // sent untrimmed, and only while it is required.
            if (phoneNumber != null || emailAddress != null) {
                model.collectContactInfoAsync(authorizationClient.httpClientInternal, phoneNumber, null, emailAddress,
                    password.text.toString().takeIf { model.isPasswordRequired })
            }
        }
    }
}
