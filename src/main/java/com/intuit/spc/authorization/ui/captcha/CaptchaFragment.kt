package com.intuit.spc.authorization.ui.captcha

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment

/**
 * Shows the captcha page of the client's environment, for a flow that the server asked to prove a
 * person is using it.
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
            loadUrl(authorizationClient.configurationUtil.getSignInCaptchaUrl())
        }
}
