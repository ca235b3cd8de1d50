package com.intuit.spc.authorization.ui

import android.content.Context
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.intuit.spc.authorization.AuthorizationClient

/**
 * Base of the screens that [com.intuit.spc.authorization.AuthorizationClientActivity] hosts: gives
 * them the host and the client they work on.
 */
abstract class BaseAuthorizationClientActivityFragment : Fragment() {

    lateinit var authorizationClientActivityInteraction: AuthorizationClientActivityInteraction
        private set

    val authorizationClient: AuthorizationClient
        get() = authorizationClientActivityInteraction.getDefaultAuthorizationClient()

    val offeringId: String?
        get() = authorizationClient.offeringId

    override fun onAttach(context: Context) {
        super.onAttach(context)
        authorizationClientActivityInteraction = context as? AuthorizationClientActivityInteraction
            ?: throw ClassCastException("${context.javaClass.name} must implement AuthorizationClientActivityInteraction")
    }

    /** The host's back button (or the system back) was pressed on this screen: by default it goes back one screen. */
    open fun backButtonClicked(backButton: ImageButton?) {
        authorizationClientActivityInteraction.dismissKeyboard()
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            authorizationClientActivityInteraction.activityShouldFinish(this)
        }
    }
}
