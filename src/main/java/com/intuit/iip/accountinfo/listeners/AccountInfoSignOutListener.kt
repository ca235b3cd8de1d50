package com.intuit.iip.accountinfo.listeners

import com.intuit.iip.accountinfo.model.AccountInfoSignOutConfirmationContent

/**
 * [AccountInfoSignOutListener] is a class which needs to be extended by the signing in client for a successful
 * sign-out on tap of the sign-out button.
 *
 * A sample implementation of the [AccountInfoSignOutListener] could be:
 *
 * ```kotlin
 * val accountInfoSignOutListener = object : AccountInfoSignOutListener() {
 *    override fun getSignOutConfirmationContent(): AccountInfoSignOutConfirmationContent? {
 *        return AccountInfoSignOutConfirmationContent.Default
 *    }
 *    override fun performSignOut() {
 *        // Invoke the respective function of the client to handle the
 *        // sign-out with the parameters being passed on completion and failure
 *        // of the sign-out to notify the AppCompatActivity
 *
 *        // Assuming, handle sign out is implemented as follows:
 *        handleSignOut(this@MyClass::signOutCompleted, this@MyClass::signOutFailed)
 *    }
 * }
 * ```
 *
 * **Note:** While the getSignOutConfirmationContent function can be overridden, allowing the client to configure a
 * message of their choice, it's essential to note that failing to do so will result in the display of a default
 * message.
 * Overriding the function can be done the following way:
 *
 * ```kotlin
 * val accountInfoSignOutListener = object : AccountInfoSignOutListener() {
 *
 *      override fun getSignOutConfirmationContent(): AccountInfoSignOutConfirmationContent? {
 *           return AccountInfoSignOutConfirmationContent.ConfirmationContent(message = "Are you sure you want to sign out?")
 *      }
 *
 *      override fun performSignOut() {
 *          // Invoke the respective function of the client to handle the
 *          // sign-out with the parameters being passed on completion and failure
 *          // of the sign-out to notify the AppCompatActivity
 *
 *          // Assuming, handle sign out is implemented as follows:
 *          handleSignOut(this@MyClass::signOutCompleted, this@MyClass::signOutFailed)
 *      }
 * }
 * ```
 *
 */
abstract class AccountInfoSignOutListener {

    /**
     * The function is used to provide the signing in client an opportunity to perform the sign-out operation.
     *
     * Sample implementation:
     *
     *```kotlin
     * val accountSignOutListener = object : AccountInfoSignOutListener() {
     *      override fun performSignOut() {
     *          // Invoke the respective function of the client to handle the
     *          // sign-out with the parameters being passed on completion and failure
     *          // of the sign-out to notify the AppCompatActivity
     *
     *          // Assuming, handle sign out is implemented as follows:
     *          handleSignOut(this@MyClass::signOutCompleted, this@MyClass::signOutFailed)
     *      }
     * }
     *```
     */
    abstract fun performSignOut()

    /**
     * A function that can be overridden by the client to send out the confirmation content to be presented through
     * a dialog on tap of the sign-out button. Pass a [AccountInfoSignOutConfirmationContent.Default] object in case
     * no custom confirmation is needed.
     *
     * **Note:** Since the [AccountInfoSignOutConfirmationContent] is a sealed class, the only accepted values
     * would be to either use the [AccountInfoSignOutConfirmationContent.Default] object or pass on a
     * [AccountInfoSignOutConfirmationContent.ConfirmationContent] object to customize the message being
     * presented on tap of the sign-out button.
     *
     * Eg: [AccountInfoSignOutConfirmationContent.ConfirmationContent] can be used to show a custom
     * message to the user on tap of the sign-out button:
     * ```kotlin
     * override fun getSignOutConfirmationContent(): AccountInfoSignOutConfirmationContent? {
     *     return AccountInfoSignOutConfirmationContent.ConfirmationContent(
     *          message = "Are you sure you want to sign out?")
     * }
     *```
     */
    open fun getSignOutConfirmationContent(): AccountInfoSignOutConfirmationContent? {
        // The return type is nullable, so overrides may return null, but this base version always
        // returns Default. Clients that do not override it therefore always get the default
        // confirmation message, and a custom message needs an override that returns
        // ConfirmationContent.
        return AccountInfoSignOutConfirmationContent.Default
    }
}
