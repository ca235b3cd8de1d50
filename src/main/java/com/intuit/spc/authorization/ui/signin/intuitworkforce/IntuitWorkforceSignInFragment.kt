/*
 * Runs a workforce sign-in screen in one of two ways, chosen by the sticky-session argument: an
 * embedded WebView, or ExternalIdentitySSOResource, which uses custom tabs. onViewCreated sets the
 * namespace, allows third-party cookies, warms a custom tab in the sticky case, and then starts
 * the flow. initiateIntuitWorkforceSignIn records the external provider, activates the client
 * first when required, and then calls signInWithExternalProvider. In the WebView path, a URL with
 * the native redirect prefix is handed to the system as an ACTION_VIEW intent and the activity
 * finishes. Failures go to handleError, whose dialog callback hides the WebView and shows the
 * retry button, the same state the back button reaches.
 */
package com.intuit.spc.authorization.ui.signin.intuitworkforce

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import androidx.browser.customtabs.CustomTabsCallback
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.IdentityNamespace
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.databinding.FragmentSignInIntuitWorkforceBinding
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.requests.activateClientAsync
import com.intuit.spc.authorization.handshake.internal.security.SecureDataProperties
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import java.io.UnsupportedEncodingException

class IntuitWorkforceSignInFragment: BaseAuthorizationClientActivityFragment() {

    companion object {
        /**
         * Stores the sticky-session flag in the arguments. onViewCreated and
         * signInWithExternalProvider read it back with a default of false, so an instance built
         * without this factory takes the WebView path.
         */
        fun newInstance(requestStickySession: Boolean): IntuitWorkforceSignInFragment {
            IntuitWorkforceSignInFragment().also {
                val bundle = Bundle()
                bundle.putBoolean(ARG_USE_STICKY_SESSION, requestStickySession)
                it.arguments = bundle
                return it
            }
        }

        private const val ARG_USE_STICKY_SESSION = "ARG_USE_STICKY_SESSION"
    }

    /**
     * Non-null only between onCreateView and onDestroyView. The viewBinding getter throws outside
     * that window, which is why the activation callback checks this field first.
     */
    private var _viewBinding: FragmentSignInIntuitWorkforceBinding? = null
    private val viewBinding get() = _viewBinding!!

    private val dialogWrapper by lazy { DialogWrapper(requireContext()) }

    /**
     * Back works in two steps: while the WebView is showing it only hides it and shows the button.
     * Once the WebView is GONE, back leaves the screen and asks the hosting activity to finish.
     */
    public override fun backButtonClicked(backButton: ImageButton?) {
        viewBinding.intuitWorkforceWebView.run {
            if (visibility == View.GONE) {
                dismissKeyboardAndGoBack()
                authorizationClientActivityInteraction.activityShouldFinish(this@IntuitWorkforceSignInFragment)
            } else {
                hideWebViewAndShowSignInButton()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _viewBinding = null
        // Reading the lazy resource here creates it if neither the warm-up nor the sticky sign-in
        // has touched it yet.
        intuitWorkforceSSOResource.unbindCustomTabsService()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _viewBinding = FragmentSignInIntuitWorkforceBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // True selects the custom-tab path and leaves the WebView unused.
        val shouldSkipResumePageView =
            requireArguments().getBoolean(ARG_USE_STICKY_SESSION, false)

        authorizationClient.namespaceId = IdentityNamespace.INTUIT_WORKFORCE.namespaceId

        CookieManager.getInstance().run { setAcceptThirdPartyCookies(viewBinding.intuitWorkforceWebView, true) }

        if (shouldSkipResumePageView) {
            // Warm-up runs only in the sticky case, the only case in which
            // signInWithExternalProvider opens the custom-tab resource.
            intuitWorkforceSSOResource.warmUpChromeTab()
        }

        initiateIntuitWorkforceSignIn()
        configureThirdPartySignInButtons()
    }

    /**
     * Fetched once on first use, then reused both for loading and for matching failed requests in
     * onReceivedError.
     */
    private val intuitWorkforceSignInUrl: String by lazy {
        authorizationClient.retrieveIntuitWorkforceSignInUrl()
    }

    private fun initiateIntuitWorkforceSignIn() {
        // The provider is written through an asynchronous transaction, and the code goes on to
        // sign-in without waiting for it.
        authorizationClient.secureDataInternal.transactionAsync {
            externalIdentityProvider = SecureDataProperties.ExternalIdentityProvider.INTUIT_WORKFORCE
        }
        if (authorizationClient.isActivationRequiredInternal) {
            activateClientAsync(
                authorizationClient.httpClientInternal,
                {
                    // Activation can finish after the view is destroyed; without this guard, the
                    // WebView path would dereference a null binding.
                    if (_viewBinding != null) {
                        signInWithExternalProvider()
                    }
                },
                {
                    // handleError shows the dialog only while the fragment is added and visible;
                    // otherwise the failure produces no dialog.
                    handleError()
                }
            )
        } else {
            signInWithExternalProvider()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun signInWithExternalProvider() {
        // The SSO resource takes over here, and the WebView stays in its current state.
        if (requireArguments().getBoolean(ARG_USE_STICKY_SESSION, false)) {
            intuitWorkforceSSOResource.signInWithExternalProvider()
        } else {
            viewBinding.intuitWorkforceWebView.run {

                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                visibility = View.VISIBLE

                // The retry button stays hidden while the WebView is shown;
                // hideWebViewAndShowSignInButton reverses both changes.
                viewBinding.intuitWorkforceSignInButton.visibility = View.GONE

                // Enable responsive layout
                settings.useWideViewPort = true

                // remove all web cookies from WebView
                CookieManager.getInstance().removeAllCookies(null)

                webViewClient = object : WebViewClient() {

                    override fun onLoadResource(view: WebView, url: String) {
                        Logger.getInstance().logDebug("onLoadResource - $url")
                    }

                    override fun onReceivedError(
                        view: WebView,
                        request: WebResourceRequest,
                        error: WebResourceError
                    ) {
                        // On M and later the error code, description and request URL are logged
                        // separately; otherwise the error object is logged as text.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val requestUrl = request.url.toString()
                            logError(error.errorCode, error.description.toString(), requestUrl)
                        } else {
                            Logger.getInstance()
                                .logError("onReceivedError() - Failed to load page! $error")
                        }

                        // Only a failure of the sign-in page itself, matched ignoring case, raises
                        // the dialog. A failing image or script on that page is only logged.
                        if (request.url.toString().equals(intuitWorkforceSignInUrl, true)) {
                            handleError()
                        }
                    }

                    @Suppress("OVERRIDE_DEPRECATION")
                    override fun onReceivedError(
                        view: WebView,
                        errorCode: Int,
                        description: String,
                        failingUrl: String
                    ) {
                        // Legacy callback: it logs and never calls handleError.
                        logError(errorCode, description, failingUrl)
                    }

                    // HTTP error statuses are only logged, even for the sign-in page, so a 500 on
                    // that page shows no dialog.
                    override fun onReceivedHttpError(
                        view: WebView,
                        request: WebResourceRequest,
                        errorResponse: WebResourceResponse
                    ) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val requestUrl = request.url.toString()
                            logError(
                                errorResponse.statusCode,
                                errorResponse.reasonPhrase,
                                requestUrl
                            )
                        } else {
                            Logger.getInstance()
                                .logError("onReceivedHttpError() - Failed to load page! $errorResponse")
                        }
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        Logger.getInstance().logDebug("webview - onPageFinished(); URL=$url")
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        url: String
                    ): Boolean {
                        Logger.getInstance().logDebug("overriding URL=$url")

                        if (url.startsWith(
                                "intu" + authorizationClient.assetId + "://oauth2.intuit.com/nativeredirect/v1"
                            )
                        ) {
                            // The BROWSABLE and DEFAULT categories let an activity registered for
                            // the custom scheme receive the redirect. This activity then finishes,
                            // and true stops the WebView from loading the URL.
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            startActivity(intent)
                            requireActivity().finish()
                            return true
                        }

                        // Let WebView handle the URL
                        view.loadUrl(url)
                        // Every other URL is reloaded in the same WebView, and true tells WebView
                        // the load was handled here.
                        return true
                    }
                }

                // load Intuit Workforce sign in URL
                loadUrl(intuitWorkforceSignInUrl)
            }
        }
    }

    /**
     * Shared by network and HTTP failures, so errorCode is either a WebView error code or an HTTP
     * status.
     */
    private fun logError(errorCode: Int, errorDescription: String, failingUrl: String) {
        Logger.getInstance()
            .logError("Failed to load page! - statusCode=$errorCode reason=$errorDescription requestUrl=$failingUrl")
    }

    /**
     * Lazy because construction needs requireActivity(), which is only valid while the fragment is
     * attached.
     */
    private val intuitWorkforceSSOResource by lazy {
        ExternalIdentitySSOResource(
            object: ExternalIdentitySSOResource.IExternalIdentitySSOClient {

                override fun getCustomTabsCallback(): CustomTabsCallback {
                    return object : CustomTabsCallback() {
                        override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
                            Logger.getInstance().logDebug("navigationEvent=$navigationEvent")
                        }
                    }
                }

                // Broadcasts the exception under KEY_EXCEPTION to local listeners before showing
                // the same error dialog as the WebView path.
                override fun onExternalIdentitySSOInitializationFailure(exception: Exception) {
                    Intent("ACTION_ON_SIGN_IN_FAILURE").also {
                        it.putExtra("KEY_EXCEPTION", exception)

                        authorizationClientActivityInteraction.sendLocalBroadcast(it)
                        handleError()
                    }
                }

                // If building the URL throws UnsupportedEncodingException, this returns null. The
                // lazy value stays uninitialized, so the next access tries again.
                override fun getExternalIdentitySignInUrl(): String? {
                    return try {
                        intuitWorkforceSignInUrl
                    } catch (unsupportedEncoding: UnsupportedEncodingException) {
                        null
                    }
                }
            },
            authorizationClientActivityInteraction,
            requireActivity()
        )
    }

    private fun configureThirdPartySignInButtons() {
        // A retry reruns the whole flow, including the provider write and the activation check.
        viewBinding.intuitWorkforceSignInButton.setOnClickListener {
            initiateIntuitWorkforceSignIn()
        }
    }

    internal fun handleError() {
        try {
            // If the fragment is detached or hidden, nothing is shown and the screen keeps its
            // current state.
            if (isAdded && isVisible) {
                dialogWrapper.showCancelableDialog(
                    getString(R.string.sign_in_failure),
                    getString(R.string.webview_error_message_text),
                ) {
                    // Runs when the dialog invokes its callback and resets the screen so the user
                    // can retry from the button.
                    hideWebViewAndShowSignInButton()
                }
            }
        } catch (exception: Exception) {
            Logger.getInstance().log(exception)
            requireActivity().finish()
        }
    }

    /**
     * Gives the same layout as the first back press. While the WebView is GONE, the next back
     * press finishes the activity.
     */
    private fun hideWebViewAndShowSignInButton() {
        viewBinding.intuitWorkforceWebView.visibility = View.GONE
        viewBinding.intuitWorkforceSignInButton.visibility = View.VISIBLE
    }
}
