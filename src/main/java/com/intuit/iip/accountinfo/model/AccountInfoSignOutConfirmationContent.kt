package com.intuit.iip.accountinfo.model

/**
 * [AccountInfoSignOutConfirmationContent] is a sealed class that's used to define the confirmation content to be
 * displayed on tap of the sign-out button. It has two possible values:
 * [AccountInfoSignOutConfirmationContent.Default] and [ConfirmationContent].
 */
sealed class AccountInfoSignOutConfirmationContent {
    // The default values used to define the sign-out confirmation message to be presented.
    object Default : AccountInfoSignOutConfirmationContent()

    // A class provided by the client to configure the sign-out confirmation message being presented.
    class ConfirmationContent(val title: String? = null, val message: String) : AccountInfoSignOutConfirmationContent()

}
