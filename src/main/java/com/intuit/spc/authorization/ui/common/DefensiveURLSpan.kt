/*
 * Link span that draws without an underline. When clicked, it either lets URLSpan open the address
 * outside the app or pushes a LegalWebViewFragment through the activity interaction, as
 * useExternalBrowser selects.
 */
package com.intuit.spc.authorization.ui.common

import android.os.Bundle
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import androidx.fragment.app.Fragment
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction

class DefensiveURLSpan(
        private val url: String,
        private val authorizationClientActivityInteraction: AuthorizationClientActivityInteraction,
        private val useExternalBrowser:Boolean): URLSpan(url) {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        if(useExternalBrowser) {
            super.onClick(widget)
        } else {
            // The in-app path gives the new fragment the address under ARG_URL in its arguments
            // instead of firing a view intent.
            val arguments = Bundle()
            arguments.putString(ARG_URL, url)
            val fragment:Fragment = LegalWebViewFragment()
            fragment.arguments = arguments
            authorizationClientActivityInteraction.pushFragmentOntoStack(fragment,true,false)
        }
    }

    companion object {
        const val ARG_URL = "ARG_URL"
    }
}
