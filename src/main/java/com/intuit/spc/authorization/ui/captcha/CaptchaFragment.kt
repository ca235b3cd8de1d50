package com.intuit.spc.authorization.ui.captcha

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.intuit.iip.common.util.ReCaptchaIntentConstants
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment

/**
 * Shows the captcha page of the client's environment, for a flow that the server asked to prove a
 * person is using it. The page is told the flow; the token it sends to the redirect URL is broadcast
 * (ACTION_RECAPTCHA_COMPLETED, "ARG_CAPTCHA_TOKEN") and the screen closes.
 */
class CaptchaFragment : BaseAuthorizationClientActivityFragment() {

    /** The flow that asked for the captcha; read from the configuration under "captcha_flow_type". */
    enum class CaptchaFlowType {
        API_CAPTCHA, SIGN_UP_CAPTCHA
    }

    companion object {
        fun newInstance(captchaConfiguration: CaptchaConfiguration): CaptchaFragment =
            CaptchaFragment().apply { arguments = captchaConfiguration.bundle }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            @Suppress("SetJavaScriptEnabled")
            settings.javaScriptEnabled = true
            val redirectUrl = authorizationClient.configurationUtil.getRedirectUrl()
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (!url.startsWith(redirectUrl)) return false
                    authorizationClientActivityInteraction.sendLocalBroadcast(Intent(ReCaptchaIntentConstants.FilterActions.ACTION_RECAPTCHA_COMPLETED)
                        .putExtra("ARG_CAPTCHA_TOKEN", Uri.parse(url).getQueryParameter(CaptchaActivity.EXTRA_CAPTCHA_TOKEN)))
                    authorizationClientActivityInteraction.activityShouldFinish(this@CaptchaFragment)
                    return true
                }
            }
            loadUrl(Uri.parse(authorizationClient.configurationUtil.getSignInCaptchaUrl()).buildUpon()
                .appendQueryParameter("offering_id", authorizationClient.offeringId)
                .appendQueryParameter("redirect_uri", redirectUrl)
                .appendQueryParameter("calling_context", (arguments?.getSerializable("captcha_flow_type") as CaptchaFlowType?)?.name)
                .build().toString())
        }
}
