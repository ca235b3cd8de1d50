/*
 * Holds a username, email and phone taken from a merge-candidates response and prints them as
 * multi-line text. create walks the response's identifiers, and the constructor is internal, so
 * outside code receives instances rather than building them. Instances are Parcelable, so they can
 * travel in Intents or Bundles.
 */
package com.intuit.spc.authorization.dto

import android.os.Parcelable
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import kotlinx.parcelize.Parcelize

private typealias RetrieveMergeCandidatesResponse =
    AccountsService.RetrieveMergeCandidatesResponse


@Parcelize
class AccountIdentifierGroup internal constructor(
    internal val username: String?, val email: String?, val phone: String?
) : Parcelable {

    companion object {
        internal fun create(response: RetrieveMergeCandidatesResponse): AccountIdentifierGroup {
            var username: String? = null
            var email: String? = null
            var phone: String? = null
            for (identifier in response.identifiers) {
                // Types match case-insensitively; a repeated type keeps its last value, and
                // unknown types are logged and dropped.
                when (identifier.identifierType.lowercase()) {
                    "username" -> username = identifier.identifier
                    "email" -> email = identifier.identifier
                    "phone" -> phone = identifier.identifier
                    else -> Logger.getInstance()
                        .logDebug("Unexpected authenticator type: ${identifier.identifierType}")
                }
            }
            return AccountIdentifierGroup(username, email, phone)
        }
    }

    override fun toString(): String = when {
        username.isNullOrEmpty() && phone.isNullOrEmpty() && email.isNullOrEmpty() -> "No Identifiers Available"
        else -> {
            var description = ""
            username?.let { description += "Username: $it \r\n" }
            phone?.let { description += "Phone: $it \r\n" }
            email?.let { description += "Email: $it \r\n" }
            // Lines come in username, phone, email order; dropLast(2) removes only the final
            // "\r\n", so username "a" alone gives "Username: a " with its trailing space.
            description.dropLast(2)
        }
    }
}
