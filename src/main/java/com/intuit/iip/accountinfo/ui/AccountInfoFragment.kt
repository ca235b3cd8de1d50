/*
 * Shows the account info web page inside a WebView, but only after a step-up check passes. On
 * completion, the view model loads the page, and one of its two events decides the outcome: a URL
 * is loaded into the WebView, or an error dialog closes the activity. The fragment is retained
 * across configuration changes, and so is its single WebView, which is wrapped in a
 * MutableContextWrapper. onAttach points that wrapper at each new activity, and onDetach unparents
 * the view so onCreateView can hand it back. onAttach must run before onCreate because onCreate
 * uses dialogWrapper, and onCreate must run before onCreateView because the WebView is assigned
 * there.
 */
package com.intuit.iip.accountinfo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.intuit.iip.accountinfo.model.AccountInfoWebViewModel
import com.intuit.iip.accountinfo.model.AccountInfoWebViewModelFactory
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.stepup.StepUpGuardedFragment
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import kotlin.jvm.JvmStatic

class AccountInfoFragment: StepUpGuardedFragment() {

    private lateinit var accountInfoWidgetWebView: WebView
    private val authClient by defaultAuthClient()
    /**
     * The factory runs on first access and takes the URL, HTTP client, offering id and realm id
     * from the auth client.
     */
    private val viewModel: AccountInfoWebViewModel by viewModels {
        AccountInfoWebViewModelFactory(
            authClient.configurationUtilInternal.getAccountInfoUrl(),
            authClient.httpClientInternal,
            authClient.getOfferingId(),
            authClient.secureDataInternal.realmId)
    }

    override val stepUpPolicyNames: List<String>
        get() = listOf("NATIVE_ACCOUNT_MANAGER_ACCESS")

    //region stepupcallbacks

    override fun stepUpCompleted() {
        // Results arrive later through the two events observed in onCreate.
        viewModel.loadAccountInfoWidget()
    }

    override fun stepUpCanceled() {
        finish()
    }

    //endregion

    /**
     * Removes the retained WebView from its current parent.
     */
    override fun onDetach() {
        super.onDetach()
        // A View can have only one parent, so the retained WebView must leave the old activity's
        // container before onCreateView returns it into a new one.
        if (retainInstance) {
            val webViewParent = accountInfoWidgetWebView.parent
            if (webViewParent is ViewGroup) {
                webViewParent.removeView(accountInfoWidgetWebView)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The same WebView is returned each time instead of inflating a layout.
        return accountInfoWidgetWebView
    }

    private lateinit var dialogWrapper: DialogWrapper

    /**
     * The retained instance is attached to each new activity after a rotation: its dialogs and the
     * WebView use that activity, not the first one, whose window is gone.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        dialogWrapper = DialogWrapper(context)
        // On the first attach the WebView does not exist yet. Later, the cast holds because
        // onCreate always wraps it in a MutableContextWrapper.
        if (::accountInfoWidgetWebView.isInitialized) {
            (accountInfoWidgetWebView.context as MutableContextWrapper).baseContext = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The spinner stays until a page finishes loading or finish() dismisses it.
        dialogWrapper.showProgressDialog()

        // Retain the fragment and its WebView across configuration changes
        retainInstance = true
        accountInfoWidgetWebView = WebView(MutableContextWrapper(requireContext()))
        // The event value's string form is used as the URL to load.
        viewModel.hydrationCompletedEvent.observe(this, Observer { startWebView(it.toString()) })
        viewModel.hydrationFailedEvent.observe(this, Observer {
            Logger.getInstance().log(it)
            // The dialog's callback closes the hosting activity.
            dialogWrapper.showCancelableDialog(
                    getString(R.string.webview_error_dialog_title_text),
                    getString(R.string.webview_error_message_text)
            ) { finish() }
        })
    }

    fun finish() {
        dialogWrapper.dismissProgressDialog()
        requireActivity().finish()
    }

    fun onBackPressed(): Boolean {
        // For example, at index 2 the WebView goes back to index 1 and the method returns false,
        // so the activity stays. At index 1 or 0 it returns true and the activity closes.
        return if(accountInfoWidgetWebView.copyBackForwardList().currentIndex > 1){
            accountInfoWidgetWebView.goBack()
            false
        } else {
            true
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun startWebView(url: String) {
        val cookieManager = CookieManager.getInstance()

        // From Lollipop, third-party cookies are allowed per WebView. Older versions only get the
        // global accept-cookie switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(accountInfoWidgetWebView, true)
        } else {
            cookieManager.setAcceptCookie(true)
        }

        accountInfoWidgetWebView.settings.javaScriptEnabled = true
        accountInfoWidgetWebView.settings.domStorageEnabled = true
        accountInfoWidgetWebView.settings.useWideViewPort = true

        accountInfoWidgetWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                dialogWrapper.dismissProgressDialog()
            }

            // Keep every navigation inside this WebView
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true stops the system from handing the URL to another app, so every
                // link adds to the history that onBackPressed walks.
                accountInfoWidgetWebView.loadUrl(url)
                return true
            }
        }
        accountInfoWidgetWebView.loadUrl(url)
    }

    companion object {

        @JvmStatic
        fun newInstance(): AccountInfoFragment {
            return AccountInfoFragment()
        }
    }
}
