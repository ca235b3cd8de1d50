/*
 * createIntent packs the caller's settings into extras, and onCreate reads them to build the page
 * URL and watch its navigations. answer sends one local broadcast and closes the screen. The
 * answered flag is the state they share: whichever answer comes first is the only one sent,
 * because finishing after a completion still runs onDestroy.
 */
package com.intuit.spc.authorization.ui.captcha

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.intuit.iip.common.util.ReCaptchaIntentConstants

/**
 * The environment's captcha page in a web view. When the page sends the browser to the redirect URL
 * with its token, the token is broadcast (ACTION_RECAPTCHA_COMPLETED) and the screen closes; back
 * cancels it (ACTION_RECAPTCHA_CANCELLED).
 */
class CaptchaActivity : AppCompatActivity() {

    /**
     * This is set by the first answer, so the cancel that onDestroy sends after a completed answer
     * is dropped.
     */
    private var answered = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the page out of screenshots and non-secure displays when the caller
        // asked for it.
        if (intent.getBooleanExtra(EXTRA_SECURE_WINDOW, false)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        val redirectUrl = intent.getStringExtra(EXTRA_REDIRECT_URL).orEmpty()
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The match is by prefix, so the redirect URL with ?captcha_token=abc appended is
                // caught and gives the token abc; any other URL loads normally.
                if (!url.startsWith(redirectUrl)) return false
                answer(Intent(ReCaptchaIntentConstants.FilterActions.ACTION_RECAPTCHA_COMPLETED)
                    .putExtra(EXTRA_CAPTCHA_TOKEN, Uri.parse(url).getQueryParameter(EXTRA_CAPTCHA_TOKEN)))
                // Returning true stops the web view from loading the redirect URL itself.
                return true
            }
        }
        setContentView(webView)
        webView.loadUrl(Uri.parse(intent.getStringExtra(EXTRA_CAPTCHA_URL)).buildUpon()
            .appendQueryParameter("offering_id", intent.getStringExtra(EXTRA_OFFERING_ID))
            .appendQueryParameter("redirect_uri", redirectUrl)
            .appendQueryParameter("calling_context", intent.getStringExtra(EXTRA_CALLING_CONTEXT))
            .build().toString())
    }

    override fun onDestroy() {
        // A rotation or other configuration change recreates the screen, so no cancel is sent
        // then; any other end without an answer, such as back, reports cancelled.
        if (!isChangingConfigurations) {
            answer(Intent(ReCaptchaIntentConstants.FilterActions.ACTION_RECAPTCHA_CANCELLED))
        }
        super.onDestroy()
    }

    private fun answer(intent: Intent) {
        if (answered) return
        answered = true
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        finish()
    }

    companion object {
        /**
         * This is public because CaptchaBuilder reads the token under this key; it is also the
         * query parameter read from the redirect URL.
         */
        const val EXTRA_CAPTCHA_TOKEN = "captcha_token"
        private const val EXTRA_OFFERING_ID = "offering_id"
        private const val EXTRA_CAPTCHA_URL = "captcha_url"
        private const val EXTRA_REDIRECT_URL = "redirect_url"
        private const val EXTRA_CALLING_CONTEXT = "calling_context"
        private const val EXTRA_SECURE_WINDOW = "secure_window"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets the screen be started from a context that is not an
         * activity.
         */
        fun createIntent(context: Context, offeringId: String, captchaBaseUrl: String, redirectUrl: String,
                         callingContext: String, secureWindow: Boolean): Intent =
            Intent(context, CaptchaActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_OFFERING_ID, offeringId)
                .putExtra(EXTRA_CAPTCHA_URL, captchaBaseUrl)
                .putExtra(EXTRA_REDIRECT_URL, redirectUrl)
                .putExtra(EXTRA_CALLING_CONTEXT, callingContext)
                .putExtra(EXTRA_SECURE_WINDOW, secureWindow)
    }
}
