/*
 * Shows a screen offering fingerprint registration after sign-in or sign-up, records when the
 * offer was shown, and reports screen views, taps and errors as metrics events. Tapping the use
 * button starts the Fido fingerprint registration handled by the superclass. On success the lock
 * duration is set from maxLockDurationMinutes, then the flow continues through finish, which the
 * later option and the back button also call. finish reads the flow type from the arguments set by
 * the two-argument newInstance: it takes the signed-up path only for SIGN_UP and the signed-in
 * path otherwise. A load counter kept in the activity's private preferences grows by one on each
 * fresh creation.
 */
package com.intuit.spc.authorization.ui.passcode

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.mobilelib.imagecapture.widget.TypeFacedButton
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType
import com.intuit.spc.authorization.handshake.internal.security.SecureData
import com.intuit.spc.authorization.handshake.internal.security.SecureDataException
import com.intuit.spc.authorization.handshake.internal.security.addBiometricPromptedDateTime
import com.intuit.spc.authorization.handshake.internal.transactions.fido.registration.FidoRegistrationAsyncTask
import com.intuit.spc.authorization.ui.BaseFlowConfiguration
import com.intuit.spc.authorization.ui.SignUpSignInInfoObject
import com.intuit.spc.authorization.util.CommonUtil

import java.util.Date

/**
 * Suggests registering a fingerprint through Fido, then proceeds to the signed-in or signed-up state.
 */
class FingerprintRegistrationPromptFragment : FidoRegistrationChallengeFragment() {

    /**
     * Read lazily from the arguments; null when the fragment came from the no-argument
     * newInstance, and finish then takes the signed-in path.
     */
    private val flowType: BaseFlowConfiguration.FlowType? by lazy {
        arguments?.getSerializable(ARG_FLOW_TYPE) as BaseFlowConfiguration.FlowType?
    }
    /**
     * Used only by proceedToSignedUp; null when no arguments were set.
     */
    private val signUpInfoObject: SignUpSignInInfoObject? by lazy {
        arguments?.getSerializable(ARG_SIGN_UP_SIGN_IN_INFO_OBJECT) as SignUpSignInInfoObject?
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation, so recreation with saved state neither counts as another page
        // view nor raises the stored load counter.
        if(savedInstanceState == null)
        {
            broadcastScreenLoadedEvent()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // keep the soft keyboard hidden on this screen
        activity!!.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val view = inflater.inflate(R.layout.fingerprint_registration_prompt, container, false)

        val useButton : TypeFacedButton = view.findViewById(R.id.use_fingerprint_button)
        useButton.setOnClickListener(View.OnClickListener {
            broadcastUseFingerprintTapped()
            fidoRegistrationAsync(FidoAuthenticatorType.FINGERPRINT)
        })

        val laterTextView : TypeFacedTextView = view.findViewById(R.id.maybe_later_text_view)
        laterTextView.setOnClickListener(View.OnClickListener {
            broadcastMaybeLaterTapped()
            // Declining skips registration but completes the flow the same way a successful
            // registration does.
            finish()
        })

        // Below two minutes the inactivity reminder is hidden, the same threshold
        // onRegistrationSuccess uses to pick IMMEDIATE. INVISIBLE keeps the view's layout space.
        if (authorizationClient!!.maxLockDurationMinutes < 2)
        {
            val inactivityReminderText : View = view.findViewById(R.id.inactivity_text_view)
            inactivityReminderText.visibility = View.INVISIBLE
        }
        var secureData = authorizationClient!!.secureData
        // Runs on every view creation, including after recreation, so the stored prompt time is
        // rewritten each time the view is built.
        addDateFingerprintPrompted(secureData)

        return view
    }

    private fun addDateFingerprintPrompted(secureData : SecureData) {
        try
        {
            // A write failure is only logged; the screen still shows.
            secureData.transactionBlocking { addBiometricPromptedDateTime(Date()) }
        }
        catch (e : SecureDataException) {
            Logger.getInstance().logError(e.message)
        }
    }

    override fun backButtonClicked(backButton: ImageButton?) {
        finish()
    }

    override fun onRegistrationSuccess() {
        // Example: a maxLockDurationMinutes of 1 selects IMMEDIATE, while 2 or more selects
        // TWO_MINUTES.
        if (authorizationClient!!.maxLockDurationMinutes < 2)
        {
            authorizationClient!!.setLockDuration(AuthorizationClientInternal.LockDuration.IMMEDIATE)
        }
        else
        {
            authorizationClient!!.setLockDuration(AuthorizationClientInternal.LockDuration.TWO_MINUTES)
        }

        finish()
    }

    override fun onRegistrationFailure() {
        // Only logs and does not finish, so the screen stays up and the user can tap either option
        // again.
        Logger.getInstance().logError("Fido Fingerprint Registration Failed")
    }

    override fun registrationFailed(result : FidoRegistrationAsyncTask.Result) {
        // The superclass handles the failure first, then an error event is sent whose description
        // falls back to "Error" when the result has no error or the error has no message.
        super.registrationFailed(result)

        val errorMessage = result.error?.message ?: "Error"
        broadcastError("Fingerprint Registation Error",errorMessage)

    }

    private fun finish() {
        val username = authorizationClient!!.username
        val scopes = authorizationClient!!.scopes
        // Any other flow type, null included, proceeds to the signed-in state.
        if (flowType == BaseFlowConfiguration.FlowType.SIGN_UP) {
            CommonUtil.proceedToSignedUp(username, scopes, signUpInfoObject, authorizationClientActivityInteraction, this)
        } else {
            CommonUtil.proceedToSignedIn(username, scopes, authorizationClientActivityInteraction, this)
        }
    }

    private fun broadcastScreenLoadedEvent()
    {
        val attributes = HashMap<String,String>()
        attributes["event.screen_id"] = "Suggest Fingerprint"
        attributes["event.event_category"] = "page"
        attributes["event.properties.fido"] = "true"
        // Calling the counter here also stores the incremented value as a side effect.
        attributes["event.properties.view_load_count"] = determineNumberOfTimesThisViewWasLoaded().toString()
        MetricsEventBroadcaster.broadcastEvent("pageView", emptyMap(), null, attributes)
    }



    private fun determineNumberOfTimesThisViewWasLoaded(): Int
    {
        var count = 0
        val activity = this.activity
        if(activity != null)
        {
            val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
            if(sharedPref != null) {
                // The stored value plus one, so the first load reports 1; with no activity the
                // method returns 0 and stores nothing. getPreferences ties the count to the
                // hosting activity class.
                count = sharedPref.getInt("Suggest Fingerprint Load Count", 0) + 1

                val editor = sharedPref.edit()
                editor.putInt("Suggest Fingerprint Load Count", count)
                // commit writes synchronously on the calling thread before the count is returned.
                editor.commit()
            }
        }

        return count
    }

    private fun broadcastUseFingerprintTapped()
    {
        val attributes = HashMap<String,String>()
        attributes["event.screen_id"] = "Suggest Fingerprint"
        attributes["event.event_category"] = "dom"
        attributes["event.properties.fido"] = "true"
        attributes["event.properties.ui_element.id"] = "Use Fingerprint Button"
        MetricsEventBroadcaster.broadcastEvent("click", emptyMap(), null, attributes)
    }

    private fun broadcastMaybeLaterTapped()
    {
        val attributes: MutableMap<String, String> = HashMap()
        attributes["event.screen_id"] = "Suggest Fingerprint"
        attributes["event.event_category"] = "dom"
        attributes["event.properties.fido"] = "true"
        attributes["event.properties.ui_element.id"] = "Maybe Later Button"
        MetricsEventBroadcaster.broadcastEvent("click", emptyMap(), null, attributes)
    }

    private fun broadcastError(eventName:String,errorDescription:String)
    {
        val attributes: MutableMap<String, String> = HashMap()
        attributes["event.screen_id"] = "Sign In"
        // Unlike the other events, this one passes offeringId and an error domain derived from
        // this class's package.
        val errorDomain = MetricsEventBroadcaster.getErrorDomain(this.javaClass.getPackage())
        attributes["event.properties.error_domain"] = errorDomain
        attributes["event.properties.error_description"] = errorDescription
        attributes["event.event_category"] = "error"
        MetricsEventBroadcaster.broadcastEvent(eventName, emptyMap(), offeringId, attributes)
    }

    companion object {

        private const val ARG_FLOW_TYPE = "ARG_FLOW_TYPE"
        private const val ARG_SIGN_UP_SIGN_IN_INFO_OBJECT = "ARG_SIGN_UP_SIGN_IN_INFO_OBJECT"

        /**
         * Leaves the arguments unset, so flowType and signUpInfoObject are null and finish always
         * goes to the signed-in state.
         */
        @JvmStatic
        fun newInstance() : FingerprintRegistrationPromptFragment = FingerprintRegistrationPromptFragment()

        /**
         * Stores both values as serializable arguments, which survive fragment recreation and are
         * read lazily by the properties above.
         */
        @JvmStatic
        fun newInstance(flowType : BaseFlowConfiguration.FlowType, signUpInfoObject : SignUpSignInInfoObject) : FingerprintRegistrationPromptFragment {
            val fragment = FingerprintRegistrationPromptFragment()
            val args = Bundle()
            args.putSerializable(ARG_FLOW_TYPE,flowType)
            args.putSerializable(ARG_SIGN_UP_SIGN_IN_INFO_OBJECT,signUpInfoObject)
            fragment.arguments = args
            return fragment
        }
    }
}
