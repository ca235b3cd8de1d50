package com.intuit.spc.authorization.ui.signin.identifierfirst

/** What an account identifier is: an e-mail address, a phone number or a user ID. */
enum class IdentifierType { EMAIL, PHONE, USERNAME }
