/*
 * Answers sign-in questions by reading the AuthManager client's authorization state and the
 * selected realm id.
 */
package com.intuit.qbes.mobilescanner.snapnstore.authorization

import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.AuthorizationState

class AuthUtil {

    /**
     * A null authorization client counts as signed out.
     */
    fun isOIISignedIn(): Boolean {
        val authorizationClient: AuthorizationClient? = AuthManager.getInstance().authorizationClient
        return authorizationClient != null
                && authorizationClient.authorizationState == AuthorizationState.SIGNED_IN
    }

    fun isOIICompanySelected(): Boolean {

        // A company counts as selected only when signed in and selectedRealmId is neither null nor
        // empty.
        return if (isOIISignedIn() && !DocServiceConstants.selectedRealmId.isNullOrEmpty())
            true
        else
            false
    }

}
