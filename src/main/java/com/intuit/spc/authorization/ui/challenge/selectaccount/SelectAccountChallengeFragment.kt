/*
 * Shows a select-account challenge screen whose rows come from the account list a
 * SelectAccountChallengeViewModel publishes, and reports the outcome through the challenge base
 * class. Observers registered at creation turn the view model's selection, error, progress and
 * bailout streams into challenge-passed calls, dialogs and challenge-failed calls. Observers
 * registered with the view build one tappable row per account and toggle whether rows are enabled.
 * A tap sends a metrics tap event and then hands the account to the view model. The view model is
 * created lazily, and its factory lambda also assigns metricsContext, which the screen-loaded and
 * tap metrics reuse.
 */
package com.intuit.spc.authorization.ui.challenge.selectaccount

import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateUtils.SECOND_IN_MILLIS
import android.text.format.DateUtils.getRelativeTimeSpanString
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.intuit.iip.common.util.forEachChild
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.databinding.FragmentChallengeSelectAccountBinding
import com.intuit.spc.authorization.databinding.FragmentChallengeSelectAccountItemBinding
import com.intuit.spc.authorization.dto.AccountFilter
import com.intuit.spc.authorization.ui.challenge.BaseChallengeFragment
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * Presents an interface to let the user select one of several accounts.
 */
internal class SelectAccountChallengeFragment :
    BaseChallengeFragment<SelectAccountChallengeFragment.Config>() {

    @Parcelize
    class Config(val accountExclusionFilter: AccountFilter?): Parcelable

    /**
     * Runs on first access of viewModel, which happens in onCreate, and assigns metricsContext
     * before building the factory, so the non-null assertion below holds. A viewModelFactory set
     * by newInstanceForTest takes priority over the default factory.
     */
    private val viewModel by viewModels<SelectAccountChallengeViewModel> {
        metricsContext = with (MetricsScreenId.SELECT_ACCOUNT) {
            MetricsContext(
                value, authorizationClient.offeringId, additionalScreenAttributes
            )
        }
        viewModelFactory ?: SelectAccountChallengeViewModelFactory(
            authorizationClient, authorizationClient.httpClientInternal,
            fragmentConfig.accountExclusionFilter, metricsContext!!
        )
    }

    /**
     * Null until the view model lambda or newInstanceForTest sets it; the metrics calls below use
     * safe calls, so nothing is sent while it is null.
     */
    private var metricsContext: MetricsContext? = null

    private var viewModelFactory: ViewModelProvider.Factory? = null

    override val fragmentLayout = R.layout.fragment_challenge_select_account

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These observers use the fragment as owner, not the view lifecycle, because they drive
        // dialogs and challenge results rather than views.
        viewModel.accountSelected.observe(this, Observer { notifyChallengePassed() })

        // A null error is ignored; dismissal is reported back through errorDismissed.
        viewModel.error.observe(this, Observer { error ->
            if (error != null) {
                showCancelableDialog(
                    getString(R.string.default_error),
                    error.localizedMessage,
                    viewModel::errorDismissed
                )
            }
        })

        viewModel.isInProgress.observe(this, Observer { inProgress ->
            if (inProgress) {
                showProgressDialog()
            } else {
                dismissProgressDialog()
            }
        })

        // Any bailout emission fails the challenge, whatever value it carries.
        viewModel.bailout.observe(this, Observer { notifyChallengeFailed() })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FragmentChallengeSelectAccountBinding.bind(view).apply {
            // Observed with viewLifecycleOwner because the observer touches binding views that
            // stop existing when the fragment's view is destroyed.
            viewModel.accounts.observe(viewLifecycleOwner, Observer { accounts ->
                if (accounts != null) {
                    updateAccountViewsList(this, accounts)
                    challengeRootLayout.visibility = View.VISIBLE
                    // Sends the row count as a string, so three accounts send "3"; this is sent on
                    // every non-null list emission.
                    metricsContext?.broadcastScreenLoaded(
                        mapOf(MetricsAttributeName.SELECT_ACCOUNT_NUMBER_OF_ACCOUNTS to accounts.size.toString())
                    )
                } else {
                    // A null list hides the whole layout, and INVISIBLE keeps its space in the
                    // parent.
                    challengeRootLayout.visibility = View.INVISIBLE
                }
            })

            // Reaches only rows already in accountsLayout; rows added later read the current value
            // in updateAccountViewsList.
            viewModel.isInteractionEnabled.observe(viewLifecycleOwner, Observer { enabled ->
                accountsLayout.forEachChild { it.isEnabled = enabled }
            })
        }
    }

    /**
     * Updates [FragmentChallengeSelectAccountBinding.accountsLayout] with details about
     * [accounts].
     */
    private fun updateAccountViewsList(
        viewBinding: FragmentChallengeSelectAccountBinding, accounts: List<Account>) {
        // Captured once so every row's relative time is measured against the same instant.
        val now = Date()
        for (account in accounts) {
            // attachToRoot is false, so the parent only supplies layout params here; addView below
            // is what adds the row.
            val accountView = layoutInflater.inflate(
                R.layout.fragment_challenge_select_account_item, viewBinding.accountsLayout, false
            ).apply {
                with(FragmentChallengeSelectAccountItemBinding.bind(this)) {
                    displayNameTextView.text = account.displayName
                    if (account.lastAccessedDate != null) {
                        // SECOND_IN_MILLIS is the finest unit the relative string may use.
                        val lastAccessedRelativeTime = getRelativeTimeSpanString(
                            account.lastAccessedDate.time, now.time, SECOND_IN_MILLIS)
                        lastAccessedTextView.text = getString(
                            R.string.identifier_first_select_account_last_accessed,
                            lastAccessedRelativeTime
                        )
                    } else {
                        // A row without a last-accessed date hides the label instead of showing
                        // blank text.
                        lastAccessedTextView.visibility = View.GONE
                    }
                }

                // A value of null, before the view model has emitted anything, counts as disabled.
                isEnabled = viewModel.isInteractionEnabled.value == true

                setOnClickListener {
                    // The tap metric is sent before selection; the accountSelected observer in
                    // onCreate then marks the challenge passed.
                    metricsContext?.broadcastTap("Account")
                    viewModel.selectAccount(account)
                }
            }
            // Rows are appended after any children accountsLayout already holds.
            viewBinding.accountsLayout.addView(accountView)
        }
    }

    companion object {
        /**
         * Creates and returns a new [SelectAccountChallengeFragment] using the provided
         * [accountExclusionFilter].
         */
        fun newInstance(accountExclusionFilter: AccountFilter?) =
            SelectAccountChallengeFragment().apply {
                // No factory is injected here, so the view model lambda builds the default factory
                // and its own metrics context.
                fragmentConfig = Config(accountExclusionFilter)
            }

        /**
         * Creates and returns a new [SelectAccountChallengeFragment] using the provided
         * [viewModelFactory].
         */
        fun newInstanceForTest(
            authorizationClient: AuthorizationClient,
            accountExclusionFilter: AccountFilter?,
            viewModelFactory: ViewModelProvider.Factory
        ) = SelectAccountChallengeFragment().apply {
            fragmentConfig = Config(accountExclusionFilter)
            // Built without additional screen attributes; the view model lambda reassigns
            // metricsContext when it runs.
            metricsContext = MetricsContext(
                MetricsScreenId.SELECT_ACCOUNT.value,
                authorizationClient.offeringId
            )
            // Once this is set, the view model lambda returns it instead of building the default
            // factory.
            this.viewModelFactory = viewModelFactory
        }
    }
}
