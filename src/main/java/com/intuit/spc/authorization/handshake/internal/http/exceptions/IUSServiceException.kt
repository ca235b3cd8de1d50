package com.intuit.spc.authorization.handshake.internal.http.exceptions

import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException

/**
 * The access or accounts server (IUS) refused a call; [errorCode] is its error.
 */
class IUSServiceException(
    val errorCode: IdentityServerErrorType,
    httpErrorCode: Int,
    message: String?
) : IdentityServerException(errorCode, httpErrorCode, message)
