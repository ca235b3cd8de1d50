package com.intuit.spc.authorization.handshake.internal.quickbase

/** A QuickBase answer with a non-zero error code, or one that could not be read. */
internal class QuickBaseError(val errorCode: Int = -1, val errorText: String = "", val errorDetail: String = "") :
    Exception("QuickBase error $errorCode: $errorText $errorDetail".trim())
