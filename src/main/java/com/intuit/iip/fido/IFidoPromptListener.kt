package com.intuit.iip.fido

/** Told when the FIDO authenticator shows its prompt to the user. */
interface IFidoPromptListener {
    fun onPromptShown()
}
