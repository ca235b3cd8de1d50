/*
 * Carries a NokNok SDK ResultType with a message and no inner cause.
 */
package com.intuit.spc.authorization.handshake.internal.fido

import com.noknok.android.client.appsdk.ResultType

internal class NokNokLabsResultException(
    val resultType: ResultType,
    message: String
) : NokNokLabsException(message)
