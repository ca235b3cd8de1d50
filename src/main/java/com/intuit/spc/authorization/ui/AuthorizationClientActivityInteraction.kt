package com.intuit.spc.authorization.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.ui.common.AlertDialogFragment

/**
 * The interface that [Fragment]s will use to communicate to the [AuthorizationClientActivity] hosting
 * the [Fragment] it's interested in all the necessary interactions.
 */
interface AuthorizationClientActivityInteraction {
    /**
     * Manually get the [AuthorizationClient] instance
     * @return The [AuthorizationClient] instance
     */
    fun getAuthorizationClient(): AuthorizationClient

    /** The host app's client (its Application's, see AuthorizationClientIntegration), which the flow works on. */
    fun getDefaultAuthorizationClient(): AuthorizationClient

    /**
     * Abandons the current flow.
     */
    fun bailout()

    /**
     * Returns the view acting as the back button of the hosting activity.
     */
    fun getBackButtonView(): View

    /**
     * Puts the given [fragment] onto the fragment navigation stack.
     */
    fun pushFragmentOntoStack(fragment: Fragment?, shouldAddToBackStack: Boolean, allowStateLoss: Boolean)

    /**
     * Tells the hosting activity that it should finish.
     * @param callingFragment The [Fragment] requesting the finish
     */
    fun activityShouldFinish(callingFragment: Fragment?)

    /**
     * Utility method for [Fragment]s to communicate through the [AuthorizationClientActivity]
     * about dismissing the current keyboard
     */
    fun dismissKeyboard()

    /**
     * Utility method for [Fragment]s to communicate through the [AuthorizationClientActivity]
     * about scrolling the scroll view back to the top of itself.
     * @param isAnimated Whether this scrolling back to the top will happen with an animation
     */
    fun scrollToTop(isAnimated: Boolean)

    /**
     * Utility method for [Fragment]s to communicate through the [AuthorizationClientActivity]
     * about scrolling the scroll view back to the bottom of itself.
     * @param isAnimated Whether this scrolling will happen with an animation
     */
    fun scrollToBottom(isAnimated: Boolean)

    /**
     * Scroll to a specific spot when there is a keyboard that might require additional scrolling after it shows up
     *
     * @param y The amount of pixels you would like to scroll to
     * @param isAnimated Should this scroll be animated or not
     *
     */
    fun scrollToYPosition(y: Int, isAnimated: Boolean)

    /**
     * Utility method for [Fragment]s to communicate through [AuthorizationClientActivity]
     * about sending a local broadcast.
     * @param intent The [Intent] to be broadcasted out
     */
    fun sendLocalBroadcast(intent: Intent)

    /**
     * Utility method for [Fragment]s to communicate through the [AuthorizationClientActivity]
     * about showing an [AlertDialog] that allows the user to again sign in again.
     * @param message The message about what did not go correctly
     * @param isError Whether this [AlertDialog] should be considered as an error
     */
    fun signInAgain(message: String,
                    isError: Boolean)

    /**
     * Utility method for [Fragment]s to communicate through the [AuthorizationClientActivity]
     * about showing an [AlertDialog] that allows the user to again sign in again.
     * @param message The message about what did not go correctly
     * @param isError Whether this [AlertDialog] should be considered as [AlertDialogFragment.STYLE_ERROR].
     * Set to false if you want [AlertDialogFragment.STYLE_NORMAL].
     * @param shouldClearUsername Whether the old username should be cleared from the sign-in form fields
     */
    fun signInAgain(message: String,
                    isError: Boolean,
                    shouldClearUsername: Boolean)

    /**
     * Starts the signup flow in the "Update" mode.
     * @param skipFidoSuggestionPrompt Indicates that the biometric registration prompt should not be shown.
     */
    fun signUpInUpdateMode(skipFidoSuggestionPrompt: Boolean?)

    /**
     * Utility method for [Fragment]s to communicate through the [AuthorizationClientActivity]
     * about presenting an [AlertDialog] to the user.
     *
     * @param alertDialogFragmentArguments Arguments for the [AlertDialogFragment] about what you would like written and/or presented
     * @param fragmentPresentingAlertDialog The [Fragment] implementing [AlertDialogFragment.OnClickListener] that will result from user behavior
     * @param alertDialogFragmentTag The tag used for the [AlertDialogFragment] as a means of uniquely identifying it
     */
    fun <T> presentAlertDialog(alertDialogFragmentArguments: Bundle,
                               fragmentPresentingAlertDialog: T?,
                               alertDialogFragmentTag: String?) where T : Fragment,
                                                                      T : AlertDialogFragment.OnClickListener

    /**
     * Utility method for [Fragment]s to communicate through the [AuthorizationClientActivity]
     * about dismissing an [AlertDialog].
     * @param alertDialogFragmentTag The tag that uniquely identifies the [AlertDialogFragment] being presented
     * @param onDismiss Something to perform after dismissing the [AlertDialogFragment]
     */
    fun dismissAlertDialog(alertDialogFragmentTag: String?,
                           onDismiss: () -> Unit)

    /**
     * @return The terms of service URL
     */
    fun getLicenseUrl(): String

    /**
     * @return The privacy disclosure URL
     */
    fun getPrivacyUrl(): String

    /**
     * Keys for Intent extras and fragment arguments. Each value is the same string as its name.
     * The code that writes an extra and the code that reads it must both use these constants,
     * because changing a value stops the extra being found under its old key.
     */
    companion object {
        /**
         * Defines the registered username for the sign-in attempt from the previous activity
         */
        const val INTENT_EMAIL = "INTENT_EMAIL"

        /**
         * Defines the registered phone number for the sign-in attempt from the previous activity
         */
        const val INTENT_PHONE_NUMBER = "INTENT_PHONE_NUMBER"

        /**
         * Defines the arguments for the next [Fragment] that will be pushed onto the navigation stack for the [AuthorizationClientActivity]
         * to reference on next push
         */
        const val INTENT_FRAGMENT_ARGUMENTS = "INTENT_FRAGMENT_ARGUMENTS"

        /**
         * Defines the desired screen orientation for the activity hosting the login logic
         */
        const val INTENT_SCREEN_ORIENTATION_OVERRIDE = "INTENT_SCREEN_ORIENTATION_OVERRIDE"

        /**
         * Defines whether the title view should display the back icon or not
         */
        const val INTENT_SHOULD_DISPLAY_BACK_ICON = "INTENT_SHOULD_DISPLAY_BACK_ICON"

        /**
         * Defines whether [WindowManager.LayoutParams.FLAG_SECURE] should be enforced for the existing [Activity.getWindow]
         */
        const val INTENT_WINDOW_MANAGER_FLAG_SECURE = "INTENT_WINDOW_MANAGER_FLAG_SECURE"

        /**
         * The current flow type
         */
        const val INTENT_AUTHORIZATION_FLOW_TYPE = "INTENT_AUTHORIZATION_FLOW_TYPE"

        /**
         * The terms of service URL.
         */
        const val INTENT_LICENSE_URL = "INTENT_LICENSE_URL"

        /**
         * The privacy disclosure URL.
         */
        const val INTENT_PRIVACY_URL = "INTENT_PRIVACY_URL"

        /**
         * The slot that was authorized. Only applies to flows that authorize an identity.
         */
        const val INTENT_AUTHORIZED_IDENTITY_SLOT = "INTENT_AUTHORIZED_IDENTITY_SLOT"
    }
}
