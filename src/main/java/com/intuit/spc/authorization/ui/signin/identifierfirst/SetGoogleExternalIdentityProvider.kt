/*
 * Reusable function object that sets a secure data transaction's external identity provider to
 * Google.
 */
package com.intuit.spc.authorization.ui.signin.identifierfirst

import com.intuit.spc.authorization.handshake.internal.security.SecureDataProperties
import com.intuit.spc.authorization.handshake.internal.security.SecureDataTransaction

internal object SetGoogleExternalIdentityProvider : (SecureDataTransaction) -> Unit {
  override fun invoke(transaction: SecureDataTransaction) {
    transaction.externalIdentityProvider = SecureDataProperties.ExternalIdentityProvider.GOOGLE
  }
}
