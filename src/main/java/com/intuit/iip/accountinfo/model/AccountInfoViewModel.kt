/*
 * Publishes the authorization client's user info through LiveData. loadUserInfo pushes the
 * client's current value right away. fetchUserInfo asks the client to refresh and then republishes
 * by calling loadUserInfo from the completion callback. Both methods cast the client to
 * AuthorizationClientInternal, so a client of any other type throws ClassCastException.
 */
package com.intuit.iip.accountinfo.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.util.extensions.fetchUserInfoAsyncInternal
import com.intuit.iip.common.util.extensions.userInfoInternal
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel

class AccountInfoViewModel(val authorizationClient: AuthorizationClient) : CoroutineScopeViewModel() {

    private val _accountInfoLiveData = MutableLiveData<AccountInfo>()
    val accountInfoLiveData: LiveData<AccountInfo> = _accountInfoLiveData

    fun loadUserInfo() {
        // This uses LiveData's value setter, which has to run on the main thread.
        _accountInfoLiveData.value = (authorizationClient as AuthorizationClientInternal).userInfoInternal
    }

    fun fetchUserInfo() {
        (authorizationClient as AuthorizationClientInternal).fetchUserInfoAsyncInternal {
            loadUserInfo()
        }
    }

}
