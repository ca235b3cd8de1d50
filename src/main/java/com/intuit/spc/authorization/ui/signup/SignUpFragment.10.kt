package com.intuit.spc.authorization.ui.signup

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabsCallback
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.intuit.iip.common.filterNotNull
import com.intuit.iip.common.util.CommonUtil
import com.intuit.iip.common.util.SignUpSignInInputServices
import com.intuit.iip.common.validators.ValidatorViewModel
import com.intuit.iip.common.validators.ValidatorViewModelFactory
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.spc.authorization.handshake.SignOutCompletionHandler
import com.intuit.spc.authorization.handshake.SmartLockAccountSelectionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate
import java.io.UnsupportedEncodingException

class SignUpFragment : BaseAuthorizationClientActivityFragment(), AlertDialogFragment.OnClickListener, View.OnClickListener, PhoneInputDelegate, SmartLockAccountSelectionHandler, ExternalIdentitySSOResource.IExternalIdentitySSOClient, CreatePasswordDelegate {

    private var shouldExecuteValidationTasks = false

    private fun disableInlineValidationAsyncTasks() {
        Logger.getInstance().logVerbose("Disabling inline validation async tasks in SignUpFragment")
        shouldExecuteValidationTasks = false
    }

    private fun enableInlineValidationAsyncRequests() {
        Logger.getInstance().logVerbose("Enabling inline validation async tasks in SignUpFragment")
        shouldExecuteValidationTasks = true
    }

    private fun isMigrationMode(): Boolean {
        // A missing flow-type entry reads as null, which counts as not migration. requireArguments
        // throws if the fragment has no arguments.
        return (requireArguments().getSerializable("ARG_SIGN_UP_FLOW_TYPE") as SignUpConfiguration.SignUpFlowType?) == SignUpConfiguration.SignUpFlowType.MIGRATION
    }

    private fun getEffectiveUserIdFromUI(): String {
        return (
            if (shouldShowUserId())
                binding.userIdEditText.text.toString()
            else
                binding.emailEditText.text.toString()
            ).trim()
    }

    private fun broadcastFocusOutMetricsEvent(elementId: String, elementValue: CharSequence, wasAutoFilled: Boolean) {
        // Only whether the field is non-empty is reported, never its text.
        metricsContext.broadcastFieldFocusOut(elementId, elementValue.isNotEmpty(), wasAutoFilled)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.stacked_button_0 -> { // Duplicate User Sign In Button
                broadcastMetricsEvent("Account Already Exists", "Sign In Button", null, null, "dom", "click")
                toSignIn("Duplicate User Sign In Button")
            }
            R.id.stacked_button_1 -> { // Choose a different ID Button
                broadcastMetricsEvent("Account Already Exists", "Choose a different ID Button", null, null, "dom", "click")
                // Focuses the same field that getEffectiveUserIdFromUI reads from.
                if (shouldShowUserId()) {
                    binding.userIdEditText.requestFocus()
                } else {
                    binding.emailEditText.requestFocus()
                }
                reEnableEffectiveUserIdFieldIfNeeded()
            }
        }
    }

    private fun broadcastMetricsEvent(screenId: String, metricsUIElementId: String?, metricsUIElementValue: CharSequence?, metricsUIElementText: String?, eventCategory: String, eventType: String, additionalMetrics: Map<MetricsAttributeName, String> = emptyMap()) {
        val dataValues = mutableMapOf<MetricsAttributeName, String>()

        // Caller-supplied metrics go in first, so the fixed keys set below replace any entry with
        // the same key.
        dataValues.putAll(additionalMetrics.filterNotNull())

        dataValues[MetricsAttributeName.SCREEN_ID] = screenId

        // An empty element ID or text is left out, but an empty element value is still sent,
        // because only null is checked for it.
        if (!metricsUIElementId.isNullOrEmpty()) {
            dataValues[MetricsAttributeName.UI_ELEMENT_ID] = metricsUIElementId
        }

        if (metricsUIElementValue != null) {
            dataValues[MetricsAttributeName.UI_ELEMENT_VALUE] = CommonUtil.getAnalyticsElementValue(metricsUIElementValue).toString()
        }

        if (!metricsUIElementText.isNullOrEmpty()) {
            dataValues[MetricsAttributeName.UI_ELEMENT_TEXT] = metricsUIElementText
        }

        dataValues[MetricsAttributeName.EVENT_CATEGORY] = eventCategory

        MetricsEventBroadcaster.broadcastEvent(eventType, dataValues, offeringId)
    }

    override fun onClick(dialogFragment: AlertDialogFragment, dialogArguments: Bundle, whichButtonClicked: Int) {
        // Re-enabling happens before the title check, so any dialog carrying this flag restores
        // the user ID field, whichever button was pressed.
        if (dialogArguments.getBoolean("ARG_MAKE_EFFECTIVE_USER_ID_FIELD_EDITABLE")) {
            reEnableEffectiveUserIdFieldIfNeeded()
        }
        // Dialogs are told apart by their title resource; titles not listed here need no handling.
        when (dialogArguments.getInt("ARG_ALERT_DIALOG_TITLE_RES_ID")) {
            R.string.alert_dialog_cancel_account_creation_title -> {
                when (whichButtonClicked) {
                    // The positive button keeps the user on sign-up, so only a tap metric is sent.
                    AlertDialog.BUTTON_POSITIVE -> {
                        // Dismiss the dialog
                        metricsContext.broadcastTap("Dismiss Account Creation Cancellation Button")
                    }

                    AlertDialog.BUTTON_NEGATIVE -> {
                        // The completion handler runs when sign-out finishes, so the dismissal,
                        // finish request and cancel broadcast below go ahead without waiting for
                        // it.
                        authorizationClient._signOutAsyncInternal(object : SignOutCompletionHandler {
                            override fun onSignOutCompleted(exception: Throwable?) {
                                val dataValues: MutableMap<MetricsAttributeName, String> = mutableMapOf()

                                dataValues[MetricsAttributeName.EVENT_CATEGORY] = "api"
                                // A server status code is recorded only when the failure is a
                                // NetworkCommunicationException; other failures and success send
                                // the category and cause alone.
                                if (exception is NetworkCommunicationException) {
                                    dataValues[MetricsAttributeName.SERVER_STATUS_CODE] = exception.httpStatusCode.toString()
                                }
                                dataValues[MetricsAttributeName.EVENT_CAUSE] = "SignUp Canceled"

                                MetricsEventBroadcaster.broadcastEvent("sign_out", dataValues, authorizationClient.offeringId)

                                val localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
                                localBroadcastManager.sendBroadcast(Intent("ACTION_SIGN_OUT_COMPLETED"))
                            }
                        })

                        dismissKeyboardAndGoBack()
                        authorizationClientActivityInteraction.activityShouldFinish(this)
                        authorizationClientActivityInteraction.sendLocalBroadcast(Intent("ACTION_ON_SIGN_UP_CANCEL"))
                        metricsContext.broadcastTap("Cancel Account Creation Button")
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Nothing happens on the editor action from the password field.
     */
    override fun handleCreatePasswordEditorAction() {
    }

    override fun onExternalIdentitySSOInitializationFailure(exception: Exception) {
        val alertDialogArguments = Bundle().apply {
            // Title
            putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.sign_up_failure)

            // Message
            putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", getString(R.string.webview_error_message_text))
        }
        authorizationClientActivityInteraction.presentAlertDialog(alertDialogArguments, null, "SignUpAsyncBackgroundTaskAlertDialog")
    }

    override fun getExternalIdentitySignInUrl(): String? {
        return try {
            // Only an encoding failure is turned into null; other exceptions reach the caller.
            authorizationClientActivityInteraction.authorizationClient.retrieveGoogleSignInUrlInternal()
        } catch (e: UnsupportedEncodingException) {
            // No URL is returned when encoding fails.
            null
        }
    }

    private val externalIdentitySSOResource: ExternalIdentitySSOResource by lazy {
        ExternalIdentitySSOResource(this, authorizationClient)
    }
    private val metricsContext: MetricsContext by lazy { MetricsContext(this) }
    /**
     * Both values are lazy, so validatorViewModel can be declared below this one and is still
     * built first on use.
     */
    private val signUpValidator: SignUpSignInInputServices by lazy { SignUpSignInInputServices(validatorViewModel) }
    private val validatorViewModel: ValidatorViewModel by lazy {
        // Scoped to this fragment, so the same ViewModel is returned across configuration changes.
        ViewModelProvider(
            this,
            ValidatorViewModelFactory()
        )[ValidatorViewModel::class.java]
    }

    companion object {
        @JvmStatic
        fun newInstance(config: SignUpConfiguration): SignUpFragment {
            val fragment = SignUpFragment()
            // isMigrationMode reads the flow type from these arguments.
            fragment.arguments = config.bundle
            return fragment
        }
    }

    /**
     * Custom chrome tab callback that logs navigation events of the Chrome Custom Tab session
     */
    private inner class ChromeTabCallback : CustomTabsCallback() {
        override fun onNavigationEvent(navigationEvent: Int, extras: Bundle) {
            // Logs only the event code; extras are not read.
            Logger.getInstance().logDebug("navigationEvent=$navigationEvent")
        }
    }
}
