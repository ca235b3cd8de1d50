/*
 * Holds security-settings screen state: two in-progress flags and an observable error message that
 * dismissal resets to null.
 */
package com.intuit.iip.fido.android.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

internal class SecuritySettingsViewModel : ViewModel() {

    var isSettingChangeInProgress = false

    var completedBiometric = false

    val errorMessage = MutableLiveData<String?>()

    fun errorDismissed() {
        errorMessage.value = null
    }
}
