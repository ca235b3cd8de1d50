package com.intuit.spc.authorization.ui.async

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A ViewModel that is a coroutine scope: its work runs off the main thread and is cancelled when
 * the ViewModel is cleared.
 */
open class CoroutineScopeViewModel : ViewModel(), CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    override fun onCleared() {
        super.onCleared()
        cancel()
    }
}
