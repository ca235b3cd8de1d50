/*
 * Holds identifier-first sign-in state: the observable current page, the chosen account
 * identifier, and phone-validity and password-challenge flags.
 */
package com.intuit.spc.authorization.ui.signin.identifierfirst

import androidx.lifecycle.MutableLiveData

import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel

class IdentifierFirstSignInViewModel : CoroutineScopeViewModel() {

  sealed class Page {
    object IdentifierFirst : Page()
    /**
     * Carries the account and name for the known-device page.
     */
    class KnownDevice(val accountIdentifier : AccountIdentifier, val displayName : String) : Page()
  }

  var page = MutableLiveData<Page>()
  var accountIdentifier : AccountIdentifier? = null
  var isPhoneValid = false
  var passwordChallengeCompleted = false
}
