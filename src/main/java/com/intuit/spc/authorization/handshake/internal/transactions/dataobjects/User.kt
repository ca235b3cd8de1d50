package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects

import com.intuit.spc.authorization.handshake.internal.http.data.ius.Email
import com.intuit.spc.authorization.handshake.internal.http.data.ius.FullName
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Phone

import java.io.Serializable

/**
 * User object
 * This class contains user properties.
 */
data class User(
    var username: String? = null,
    var password: String? = null,
    var securityLevel: String? = null,
    var email: Email? = null,
    var challengeQuestionAnswer: List<ChallengeQuestionAnswer>? = null,
    var phone: List<Phone>? = null,
    var address: List<Address>? = null,
    var fullName: List<FullName>? = null,
    var userType: String? = null
): Serializable
