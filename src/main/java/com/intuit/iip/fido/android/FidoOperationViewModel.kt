package com.intuit.iip.fido.android

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoPromptListener
import kotlinx.coroutines.launch

/**
 * Runs one FIDO operation for a headless auth or registration fragment and keeps its events, so a
 * recreated fragment neither runs it again nor loses its result.
 */
class FidoOperationViewModel : ViewModel(), IFidoAuthRegEvents {
    override val fidoCompleted = MutableLiveData<FidoResult>()
    override val promptShown = MutableLiveData<Unit>()
    private var started = false

    val promptListener = object : IFidoPromptListener {
        override fun onPromptShown() = promptShown.postValue(Unit)
    }

    fun start(operation: suspend (IFidoPromptListener) -> FidoResult) {
        if (started) return
        started = true
        viewModelScope.launch { fidoCompleted.value = operation(promptListener) }
    }

    fun complete(result: FidoResult) {
        started = true
        fidoCompleted.value = result
    }
}
