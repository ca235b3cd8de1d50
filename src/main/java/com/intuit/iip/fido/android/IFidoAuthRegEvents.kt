package com.intuit.iip.fido.android

import androidx.lifecycle.LiveData
import com.intuit.iip.fido.FidoResult

/** What a FIDO authentication or registration tells its screen: the prompt showed, and how it ended. */
interface IFidoAuthRegEvents {
    val fidoCompleted: LiveData<FidoResult>
    val promptShown: LiveData<Unit>
}
