/*
 * Loads the accounts the user may continue as, drops any the exclusion filter matches, and decides
 * what the screen does next. The fetch starts in init, so it runs once for each new view model. It
 * leads to one of three outcomes: bailout when no account remains, immediate verification of a
 * single account, or publishing the list for the user to choose from. A choice from the list goes
 * through selectAccount, which sends a select-account challenge and fires accountSelected on
 * success. accounts stays null until a list is shown, and errorDismissed uses that to tell whether
 * the screen has anything to fall back on.
 */
package com.intuit.spc.authorization.ui.challenge.selectaccount

import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.dto.AccountFilter
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.selectAccounts
import com.intuit.spc.authorization.handshake.internal.http.requests.verifySignInChallengeCode
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeToken
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.MfaOption
import com.intuit.spc.authorization.ui.challenge.BaseChallengeViewModel
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SelectAccountChallengeViewModel(
    private val authClient: AuthorizationClient,
    private val httpClient: HttpClient,
    private val accountExclusionFilter: AccountFilter?,
    metricsContext: MetricsContext
) : BaseChallengeViewModel(metricsContext) {
    val accounts = MutableLiveData<List<Account>?>(null)
    val accountSelected = LiveEvent<Unit>()
    val bailout = LiveEvent<Unit>()

    init {
        fetchAccounts()
    }

    override fun errorDismissed() {
        super.errorDismissed()

        // accounts is set only by showAccountList, so a dismissed error before any list was shown
        // leaves nothing to pick from and ends the challenge.
        if (accounts.value == null) {
            bailout.value = Unit
        }
    }

    private fun fetchAccounts() {
        apiCall {
            var accountList = httpClient.selectAccounts()
            if (accountExclusionFilter != null) {
                // Matching is by user id, which may be null here; the filter decides how null is
                // treated.
                accountList = accountList.filter { !accountExclusionFilter.matches(it.user?.userId) }
            }

            // A missing user or userId makes the !! throw inside the apiCall block, while a
            // missing username becomes "Unknown" and a missing timestamp a null date.
            val mappedList = accountList.map { raw ->
                Account(
                    raw.user!!.userId!!,
                    raw.user!!.username ?: "Unknown",
                    raw.usage?.lastAccessTimestamp?.let { Date(it) }
                )
            }

            // LiveData values are set with setValue, which must run on the main thread.
            withContext(Dispatchers.Main) {
                // Example: zero accounts after filtering gives bailout, one is verified without
                // showing the list, and two or more are listed.
                if (mappedList.isEmpty()) {
                    bailout.value = Unit
                } else if (mappedList.size == 1) {
                    // Only one account: select it directly, fall back to showing the list if that fails
                    verifySelectedAccount(mappedList.first(), {
                        // The error handler shows the one-entry list and returns true to apiCall.
                        showAccountList(mappedList)
                        true
                    })
                } else {
                    showAccountList(mappedList)
                }
            }
        }
    }

    private fun showAccountList(accountList: List<Account>) {
        accounts.value = accountList
        isInProgress.value = false
    }

    fun selectAccount(account: Account) {
        // Interaction is turned off before the request and is not turned back on in this class.
        isInteractionEnabled.value = false
        verifySelectedAccount(account)
    }

    private fun verifySelectedAccount(account: Account, handleError: ((Throwable) -> Boolean)? = null) {
        apiCall({
            // Verification goes through the auth client's own internal HTTP client, not the
            // httpClient used for the fetch.
            authClient.httpClientInternal.verifySignInChallengeCode(
                ChallengeToken(MfaOption.SELECT_ACCOUNT, account.userId),
                true
            )

            withContext(Dispatchers.Main) {
                accountSelected.value = Unit
            }
        }, handleError)
    }
}
