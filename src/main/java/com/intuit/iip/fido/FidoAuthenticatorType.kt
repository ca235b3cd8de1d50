package com.intuit.iip.fido

/** The SDK's one authenticator type, also named here for the iip FIDO code. */
typealias FidoAuthenticatorType = com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType
