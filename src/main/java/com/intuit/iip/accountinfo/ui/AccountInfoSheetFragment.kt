/*
 * Builds a bottom sheet whose view model, created from the host app's authorization client,
 * supplies the account details shown in two text fields. Each value the view model delivers also
 * sends EVENT_USER_INFO_FETCH_COMPLETE as a local broadcast. Both buttons act first, by starting
 * AccountInfoActivity or broadcasting EVENT_SIGN_OUT, and then dismiss the sheet.
 */
package com.intuit.iip.accountinfo.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.intuit.iip.accountinfo.model.AccountInfoViewModel
import com.intuit.iip.accountinfo.model.AccountInfoViewModelFactory
import com.intuit.iip.common.defaultAuthClient
import com.intuit.spc.authorization.R

/**
 * The account sheet: the signed-in user's name and user ID (fetched anew from the server), "Manage
 * account" (AccountInfoActivity) and "Sign out", which hands the sign-out to the AccountInfoView
 * that opened the sheet (EVENT_SIGN_OUT). Closing the sheet ends its activity.
 */
class AccountInfoSheetFragment : BottomSheetDialogFragment() {

    /**
     * Lazy, so the Application is first read in onViewCreated, where the factory needs the client,
     * and not while the fragment is being constructed.
     */
    private val authClient by defaultAuthClient()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.account_info_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same view model and its LiveData survive a configuration
        // change that recreates the view.
        val viewModel = ViewModelProvider(this, AccountInfoViewModelFactory(authClient)).get(AccountInfoViewModel::class.java)
        val broadcasts = LocalBroadcastManager.getInstance(requireContext())
        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed, while the
        // view model lives on.
        viewModel.accountInfoLiveData.observe(viewLifecycleOwner) { accountInfo ->
            view.findViewById<TextView>(R.id.accountInfoSheetFullNameTextView).text = accountInfo.name
            view.findViewById<TextView>(R.id.accountInfoSheetUserIdTextView).text = accountInfo.identifier
            // An AccountInfoView on the screen below shows the same details.
            broadcasts.sendBroadcast(Intent(AccountInfoView.EVENT_USER_INFO_FETCH_COMPLETE))
        }
        // Both loads start only after the observer is registered, so the values they produce reach
        // the text fields.
        viewModel.loadUserInfo()
        viewModel.fetchUserInfo()
        view.findViewById<View>(R.id.accountInfoSheetManageAccountButton).setOnClickListener {
            startActivity(Intent(requireContext(), AccountInfoActivity::class.java))
            dismiss()
        }
        view.findViewById<View>(R.id.accountInfoSheetSignOutButton).setOnClickListener {
            // Broadcast before dismissing, because onDismiss then finishes the activity.
            broadcasts.sendBroadcast(Intent(AccountInfoView.EVENT_SIGN_OUT))
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // activity is null once the fragment is detached, and then nothing is finished; otherwise
        // every dismissal, including the one after Manage account starts AccountInfoActivity, ends
        // the hosting activity.
        activity?.finish()
    }

    companion object {
        /**
         * Lets Java callers write AccountInfoSheetFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(): AccountInfoSheetFragment = AccountInfoSheetFragment()
    }
}
