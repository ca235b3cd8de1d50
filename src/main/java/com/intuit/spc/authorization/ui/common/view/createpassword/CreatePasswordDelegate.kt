package com.intuit.spc.authorization.ui.common.view.createpassword

/**
 * The screen a [CreatePasswordView] works for: it names the user ID the password rules compare
 * with and hears whether the password passes them.
 */
interface CreatePasswordDelegate {
    /** The user ID typed so far, which the password must not contain (nor be contained in). */
    fun getUserId(): String?

    /** Whether the e-mail address is the user ID. */
    val isEmailUserId: Boolean

    fun onPasswordChanged(isValid: Boolean)

    fun handleCreatePasswordEditorAction()
}
