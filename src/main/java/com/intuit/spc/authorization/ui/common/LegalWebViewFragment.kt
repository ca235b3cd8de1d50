package com.intuit.spc.authorization.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Shows a legal page (terms, privacy statement) given as [DefensiveURLSpan.ARG_URL] inside the
 * sign-in flow.
 */
class LegalWebViewFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            webViewClient = WebViewClient()
            requireArguments().getString(DefensiveURLSpan.ARG_URL)?.let { loadUrl(it) }
        }
}
