/*
 * Shows a screen on which the user approves or denies a sign-in attempt made elsewhere. It builds
 * that screen from required string extras and a JSON consent payload in the launching intent. A
 * view model is created from the parsed expire time and the polling reference. Its approve and
 * deny calls go through the auth client's HTTP client, keyed by that polling reference. onCreate
 * fills the layout from the consent parameters, then observes the view model's progress, error,
 * deny-reason, completion and expire streams to toggle controls, show dialogs and close the task.
 * A lifecycle-bound shake detector reveals hidden connection details.
 */
package com.intuit.iip.remotesignin

import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.common.requireStringExtra
import com.intuit.iip.remotesignin.RemoteSignInApprovalViewModel.ProgressState
import com.intuit.iip.remotesignin.service.approveRemoteSignIn
import com.intuit.iip.remotesignin.service.denyRemoteSignIn
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.databinding.AuthclientActivityRemoteSignInApprovalBinding
import com.intuit.spc.authorization.ui.common.ShakeDetector
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class RemoteSignInApprovalActivity : AppCompatActivity() {
    companion object {
        const val KEY_SOURCE_APP = "sourceApp"
        const val KEY_POLLING_REFERENCE = "pollingReference"
        const val KEY_DEVICE_TOKEN = "deviceToken"
        const val KEY_INTUIT_TRANSACTION_ID = "intuitTid"
        const val KEY_EXPIRE_TIME = "expireTime"
        const val KEY_CONTEXT = "context"
        const val KEY_CLAIMS = "claims"
        const val KEY_CONSENT_DISPLAY = "consentDisplay"

        /**
         * Lists all eight keys this activity reads from its intent, including the JSON consent key
         * that is not read through requireStringExtra.
         */
        val requiredFields = listOf(
            KEY_SOURCE_APP,
            KEY_POLLING_REFERENCE,
            KEY_DEVICE_TOKEN,
            KEY_INTUIT_TRANSACTION_ID,
            KEY_EXPIRE_TIME,
            KEY_CONTEXT,
            KEY_CLAIMS,
            KEY_CONSENT_DISPLAY,
        )

        /**
         * The trailing Z is a quoted literal, not a zone pattern, so the parser never reads an
         * offset from the text. A value ending in .000Z is treated as UTC only because the time
         * zone is set to UTC where this format is used.
         */
        private const val dateFormat =
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" // The format of the expire time extra
    }

    private val authClient: AuthorizationClient by defaultAuthClient()
    private val sourceApp by requireStringExtra(KEY_SOURCE_APP)
    private val pollingReference by requireStringExtra(KEY_POLLING_REFERENCE)
    private val deviceToken by requireStringExtra(KEY_DEVICE_TOKEN)
    private val intuitTid by requireStringExtra(KEY_INTUIT_TRANSACTION_ID)
    private val expireTime by requireStringExtra(KEY_EXPIRE_TIME)
    private val context by requireStringExtra(KEY_CONTEXT)
    private val claims by requireStringExtra(KEY_CLAIMS)

    // The consent display extra is passed as JSON
    private val consentDisplay: ConsentDisplay by lazy {
        // A missing key and a failed parse both become IllegalStateException. The first access
        // happens in onCreate, so either case stops the screen from starting.
        val json = intent.extras?.getString(KEY_CONSENT_DISPLAY)
            ?: throw IllegalStateException("Missing extra with key \"$KEY_CONSENT_DISPLAY\"")
        try {
            Gson().fromJson(json, ConsentDisplay::class.java)
        } catch (e: Exception) {
            throw IllegalStateException("Unable to parse extra into type ${ConsentDisplay::class.java}")
        }
    }

    /**
     * The factory runs only when the provider has no existing view model for this activity. That
     * is also the only time the expire extra is parsed.
     */
    private val viewModel: RemoteSignInApprovalViewModel by viewModels {
        val expireDate = SimpleDateFormat(dateFormat).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(expireTime)
        RemoteSignInApprovalViewModelFactory(
            remoteSignInApprovalApi = object : RemoteSignInApprovalApi {
                // Approve and deny both send only the polling reference. The view model decides
                // when each is called.
                override suspend fun approve() {
                    authClient.httpClientInternal.approveRemoteSignIn(pollingReference)
                }

                override suspend fun deny() {
                    authClient.httpClientInternal.denyRemoteSignIn(pollingReference)
                }
            },
            metricsContext = metricsContext,
            expireTime = expireDate?.time ?: 0,
            pollingReference = pollingReference,
        )
    }

    /**
     * This is declared after viewModel but is lazy, so it is built when the factory first reads
     * it. Declaration order does not matter here.
     */
    private val metricsContext: MetricsContext by lazy {
        MetricsContext(
            "push_authorization",
            authClient.offeringId
        )
    }

    private val dialogWrapper: DialogWrapper by lazy {
        DialogWrapper(this)
    }

    private val shakeDetector: ShakeDetector by lazy {
        ShakeDetector(
            this,
            1.5 * 10,
            1500,
            500
        )
    }

    /**
     * Null until onCreate inflates the layout. The getter below throws if it is read earlier.
     */
    private var _viewBinding: AuthclientActivityRemoteSignInApprovalBinding? = null
    private val viewBinding get() = _viewBinding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps this window's contents out of screenshots and non-secure displays.
        if (authClient.isWindowManagerFlagSecure) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        _viewBinding = AuthclientActivityRemoteSignInApprovalBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // Shaking the device reveals the connection details
        shakeDetector.shakeListener = object : ShakeDetector.ShakeListener {
            override fun onShakeEvent() {
                with(viewBinding) {
                    authclientRemoteSignInIpAddressLabel.visibility = View.VISIBLE
                    authclientRemoteSignInUserAgentLabel.visibility = View.VISIBLE
                    authclientRemoteSignInIpAddressTextview.visibility = View.VISIBLE
                    authclientRemoteSignInUserAgentTextview.visibility = View.VISIBLE
                    authclientRemoteSignInDeviceNameLabel.visibility = View.VISIBLE
                    authclientRemoteSignInDeviceNameTextview.visibility = View.VISIBLE
                }
            }
        }
        lifecycle.addObserver(shakeDetector)

        with(viewBinding) {
            authclientRemoteSignInApprovalSubtitleTextview.text =
                getString(R.string.authclient_remote_sign_in_approval_subtitle, sourceApp)
            // A null or blank username both fall back to the unknown string.
            authclientRemoteSignInApprovalAccountTextview.text =
                consentDisplay.templateParameters.username?.takeUnless { it.isBlank() }
                    ?: getString(R.string.authclient_remote_sign_in_unknown)
            // Location needs both city and region. For example, a city with a null region shows
            // the unknown string, not a partial location.
            authclientRemoteSignInApprovalLocationTextview.text =
                if (consentDisplay.templateParameters.region != null && consentDisplay.templateParameters.city != null) {
                    getString(
                        R.string.authclient_remote_sign_in_location,
                        consentDisplay.templateParameters.city,
                        consentDisplay.templateParameters.region
                    )
                } else getString(R.string.authclient_remote_sign_in_unknown)
            // Without an init time, the span is computed from the current time, so it describes
            // the attempt as happening now.
            authclientRemoteSignInApprovalDateTextview.text = DateUtils
                .getRelativeTimeSpanString(
                    consentDisplay.templateParameters.initTime?.time ?: Calendar.getInstance().time.time
                )
            // Clicks only forward to the view model. The progress observer below disables both
            // layouts while a request is running.
            authclientRemoteSignInApprovalApproveLayout.setOnClickListener {
                viewModel.approve()
            }
            authclientRemoteSignInApprovalDenyLayout.setOnClickListener {
                viewModel.deny()
            }
            authclientRemoteSignInIpAddressTextview.text =
                consentDisplay.templateParameters.ipAddress ?: getString(R.string.authclient_remote_sign_in_unknown)
            authclientRemoteSignInUserAgentTextview.text =
                consentDisplay.templateParameters.userAgent ?: getString(R.string.authclient_remote_sign_in_unknown)
            authclientRemoteSignInDeviceNameTextview.text =
                consentDisplay.templateParameters.deviceName ?: getString(R.string.authclient_remote_sign_in_unknown)

            with(viewModel) {
                progressState.observe(this@RemoteSignInApprovalActivity) {
                    // Both buttons are enabled only in the None state. During Approving, both are
                    // disabled, the approve spinner replaces the approve icon, and the deny icon
                    // stays visible. This blocks a second or conflicting request.
                    authclientRemoteSignInApprovalApproveLayout.isEnabled = it == ProgressState.None
                    authclientRemoteSignInApprovalDenyLayout.isEnabled = it == ProgressState.None
                    when (it) {
                        ProgressState.Approving -> {
                            authclientRemoteSignInApprovalApproveProgressbar.visibility = View.VISIBLE
                            authclientRemoteSignInApprovalDenyProgressbar.visibility = View.GONE
                            authclientRemoteSignInApprovalApproveImageview.visibility = View.GONE
                            authclientRemoteSignInApprovalDenyImageview.visibility = View.VISIBLE
                        }
                        ProgressState.Denying -> {
                            authclientRemoteSignInApprovalApproveProgressbar.visibility = View.GONE
                            authclientRemoteSignInApprovalDenyProgressbar.visibility = View.VISIBLE
                            authclientRemoteSignInApprovalApproveImageview.visibility = View.VISIBLE
                            authclientRemoteSignInApprovalDenyImageview.visibility = View.GONE
                        }
                        // A null state is treated like None, so the idle layout is restored.
                        ProgressState.None, null -> {
                            authclientRemoteSignInApprovalApproveProgressbar.visibility = View.GONE
                            authclientRemoteSignInApprovalDenyProgressbar.visibility = View.GONE
                            authclientRemoteSignInApprovalApproveImageview.visibility = View.VISIBLE
                            authclientRemoteSignInApprovalDenyImageview.visibility = View.VISIBLE
                        }
                    }
                }
                // A null error shows nothing. Dismissing the dialog calls errorDismissed so the
                // view model can clear its error.
                error.observe(this@RemoteSignInApprovalActivity) {
                    if (it != null) {
                        dialogWrapper.showCancelableDialog(
                            getString(R.string.authclient_remote_sign_in_approval_error_title),
                            it.localizedMessage,
                            { viewModel.errorDismissed() }
                        )
                    }
                }
                isShowingDenyReason.observe(this@RemoteSignInApprovalActivity) {
                    if (it == true) {
                        // Of the three callbacks, only the middle one reports the attempt as not
                        // the user's (true). The other two both report false.
                        dialogWrapper.showDialog(
                            getString(R.string.authclient_remote_sign_in_approval_deny_reason_title),
                            getString(R.string.authclient_remote_sign_in_approval_deny_reason_message),
                            "Dismiss",
                            "This wasn't me",
                            { viewModel.denyReason(false) },
                            { viewModel.denyReason(true) },
                            { viewModel.denyReason(false) },
                        )
                    }
                }
                // Any emission, whatever its value, closes the activity and removes its task.
                approvalCompleted.observe(this@RemoteSignInApprovalActivity) {
                    finishAndRemoveTask()
                }
                // The expire dialog closes the task only through its callback, so the screen stays
                // until that callback runs.
                expire.observe(this@RemoteSignInApprovalActivity) {
                    dialogWrapper.showCancelableDialog(
                        getString(R.string.authclient_remote_sign_in_expire_title),
                        getString(R.string.auth_client_remote_sign_in_expire_message),
                        { finishAndRemoveTask() }
                    )
                }
            }
        }
    }
}
