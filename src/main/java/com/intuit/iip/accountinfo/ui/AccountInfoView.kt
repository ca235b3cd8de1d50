/*
 * Shows the signed-in user's avatar initial, name and identifier inside a ConstraintLayout, and
 * turns taps and sign-out broadcasts into navigation and sign-out calls. Construction reads margin
 * and typeface attributes and inflates the binding, but nothing is loaded until the view is
 * attached to a window whose context is a LifecycleOwner. On attach, one local broadcast receiver
 * is registered for two actions and init() runs: it observes the view model's LiveData, asks it to
 * load user info, and then applies the margins and fonts. Each AccountInfo emitted picks one of
 * three label layouts. setAccountInfoSignOutListener must be called before any EVENT_SIGN_OUT
 * broadcast arrives.
 */
package com.intuit.iip.accountinfo.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.intuit.iip.accountinfo.listeners.AccountInfoSignOutListener
import com.intuit.iip.accountinfo.model.AccountInfo
import com.intuit.iip.accountinfo.model.AccountInfoSignOutConfirmationContent
import com.intuit.iip.accountinfo.model.AccountInfoViewModel
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.common.setFont
import com.intuit.iip.common.toDp
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId
import com.intuit.spc.authorization.databinding.AccountInfoViewBinding
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException

/**
 * Account Info View class that can be used to display and render the User's information.
 */

class AccountInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private val authClient: AuthorizationClient by defaultAuthClient(this)
    /**
     * Built during construction, so the delegated authClient is resolved as soon as the view is
     * instantiated, not on attach.
     */
    private val viewModel = AccountInfoViewModel(authClient)
    /**
     * Set only in onAttachedToWindow; while it is null, init() does nothing.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * lateinit and read only by handleSignOut, so an EVENT_SIGN_OUT received before
     * setAccountInfoSignOutListener throws UninitializedPropertyAccessException.
     */
    private lateinit var accountInfoSignOutListener: AccountInfoSignOutListener
    /**
     * Holds the caller's listener, because setOnClickListener is overridden to store it here
     * instead of replacing this view's own click handling.
     */
    private var wrappedOnClickListener: OnClickListener? = null
    /**
     * These four values are integers read with getInt and passed through toDp in configureView;
     * the initial values here match the defaults used in initAttributes.
     */
    private var avatarMarginEnd = 8
    private var avatarMarginTop = 0
    private var primaryLabelMarginBottom = 0
    private var primaryImageMarginStart = 10
    /**
     * Null only until initAttributes runs, which falls back to a string resource when the
     * attribute is absent.
     */
    private var avatarLabelFontTypeface: String? = null
    private var primaryLabelFontTypeface: String? = null
    private var secondaryLabelFontTypeface: String? = null
    /**
     * Lazy, so authClient is first read when initAttributes calls broadcastScreenLoaded during
     * construction.
     */
    private val metricsContext by lazy{
        MetricsContext(MetricsScreenId.ACCOUNT_INFO_VIEW.value, authClient.offeringId)
    }
    private var _viewBinding: AccountInfoViewBinding? = null
    /**
     * The binding is inflated once in init and kept for the view's life, since a detached view can
     * be attached again and its observers can still run while it is detached.
     */
    private val viewBinding get() = _viewBinding!!

    /**
     * Action strings matched in onReceive; other classes send broadcasts with these actions to
     * reach this view.
     */
    companion object {
        const val EVENT_SIGN_OUT = "EVENT_SIGN_OUT"
        const val EVENT_USER_INFO_FETCH_COMPLETE = "EVENT_USER_INFO_FETCH_COMPLETE"
    }

    /**
     * Attributes are read before inflation, but they take effect only when configureView runs
     * after attach.
     */
    init {

        initAttributes(attrs)

        // Inflate the layout for the account info view
        _viewBinding = AccountInfoViewBinding.inflate(LayoutInflater.from(context), this, false)
        // Inflated with attachToRoot false and added explicitly, so the inflated root becomes this
        // layout's only child.
        addView(viewBinding.root)

        // Register a clickListener on the root view to listen to any click events on the view.
        super.setOnClickListener(this)
    }

    /**
     * Only attrs and the styleable are passed, so the defStyleAttr given to the constructor plays
     * no part in these lookups.
     */
    private fun initAttributes(attrs: AttributeSet?) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.AccountInfoView
        ).apply {

            avatarMarginEnd =
                getInt(R.styleable.AccountInfoView_avatar_margin_end, 8)
            avatarMarginTop =
                getInt(R.styleable.AccountInfoView_avatar_margin_top, 0)
            primaryLabelMarginBottom =
                getInt(R.styleable.AccountInfoView_primary_label_margin_bottom, 0)
            // The trailing_image_margin_start attribute feeds primaryImageMarginStart, which
            // configureView applies as the START margin of the trailing image view.
            primaryImageMarginStart =
                getInt(R.styleable.AccountInfoView_trailing_image_margin_start, 10)
            // getString returns null when the attribute is not set in XML, which selects the
            // default font name from resources.
            avatarLabelFontTypeface = getString(R.styleable.AccountInfoView_avatar_typeface)
                ?: context.getString(R.string.authclient_account_manager_access_point_avatar_label_font)
            primaryLabelFontTypeface = getString(R.styleable.AccountInfoView_primary_label_typeface)
                ?: context.getString(R.string.authclient_account_manager_access_point_primary_label_font)
            secondaryLabelFontTypeface =
                getString(R.styleable.AccountInfoView_secondary_label_typeface)
                    ?: context.getString(R.string.authclient_account_manager_access_point_secondary_label_font)
            // The TypedArray must not be read after recycle, so every value is copied into a field
            // first.
            recycle()
        }
        // Fires once per construction, even if the view is never attached.
        metricsContext.broadcastScreenLoaded()
    }

    /**
     * The accountInfoViewBroadcastReceiver property is declared below the init block, so it is
     * initialized after init runs; it is first read here, once construction has finished.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Check if the context can be cast to a LifecycleOwner
        if (context is LifecycleOwner) {
            // Only a context that is itself a LifecycleOwner is accepted; any other context makes
            // attach throw.
            lifecycleOwner = context as LifecycleOwner
        } else {
            throw IntuitAuthorizationException(
                "Unable to attach the view to the provided context"
            )
        }

        // Register Local broadcast receiver to listen to local broadcast events coming from other
        // classes
        // Listener to Initialize the view once all details have been fetched
        LocalBroadcastManager.getInstance(context).registerReceiver(
            accountInfoViewBroadcastReceiver,
            IntentFilter(EVENT_USER_INFO_FETCH_COMPLETE)
        )

        // Listener to handle the signout event from the AccountInfoSheetActivity
        LocalBroadcastManager.getInstance(context).registerReceiver(
            accountInfoViewBroadcastReceiver,
            IntentFilter(EVENT_SIGN_OUT)
        )

        // Initialize methods
        init()
    }

    /**
     * Returning null from getSignOutConfirmationContent skips the dialog and signs out at once
     * through the elvis branch. Default takes its title and message from string resources, while
     * ConfirmationContent supplies its own.
     */
    private fun handleSignOut() {
        val signOutDialogMetricsContext = MetricsContext(MetricsScreenId.ACCOUNT_INFO_SIGN_OUT_CONFIRMATION_DIALOG.value,authClient.offeringId)
        accountInfoSignOutListener.getSignOutConfirmationContent()?.let { confirmationContent ->
            val dialogTitle = when(confirmationContent){
                is AccountInfoSignOutConfirmationContent.Default -> context.getString(R.string.authclient_account_info_sign_out_dialog_default_title)
                is AccountInfoSignOutConfirmationContent.ConfirmationContent -> confirmationContent.title
            }

            val dialogMessage = when(confirmationContent){
                is AccountInfoSignOutConfirmationContent.Default -> context.getString(R.string.authclient_account_info_sign_out_dialog_default_message)
                is AccountInfoSignOutConfirmationContent.ConfirmationContent -> confirmationContent.message
            }

            val builder = AlertDialog.Builder(context)
            // A null or blank title leaves the dialog without a title; the message is always set.
            if (!dialogTitle.isNullOrBlank()) {
                builder.setTitle(dialogTitle)
            }
            builder.setMessage(dialogMessage)

            // Add the buttons
            builder.setPositiveButton(builder.context.getString(R.string.authclient_account_info_bottom_sheet_sign_out_dialog_positive_button_title),
                    DialogInterface.OnClickListener { dialog, id ->
                        signOutDialogMetricsContext.broadcastTap("Sign Out Confirmation")
                        dialog.dismiss()
                        // Dismissed first, so the dialog is closed before the listener performs
                        // sign-out.
                        accountInfoSignOutListener.performSignOut()
                    })
            builder.setNegativeButton(builder.context.getString(R.string.authclient_account_info_bottom_sheet_sign_out_dialog_negative_button_title),
                    DialogInterface.OnClickListener { dialog, id ->
                        signOutDialogMetricsContext.broadcastTap("Cancel")
                        dialog.dismiss()
                        // Cancelling reopens AccountInfoSheetActivity, using the dialog builder's
                        // context.
                        builder.context.startActivity(Intent(builder.context, AccountInfoSheetActivity::class.java))
                    })

            // Create the AlertDialog
            builder.create()
            builder.show()

            // Logged after show(), with the message actually displayed attached as an attribute.
            signOutDialogMetricsContext.broadcastScreenLoaded(mapOf(MetricsAttributeName.ACCOUNT_INFO_SIGN_OUT_CONFIRMATION_MSG to dialogMessage))
        } ?: accountInfoSignOutListener.performSignOut()
    }

    /**
     * One unregisterReceiver call removes both filter registrations made on attach. LiveData
     * observers stay tied to the lifecycle owner, not to attachment, so they are not removed here.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LocalBroadcastManager.getInstance(context)
            .unregisterReceiver(accountInfoViewBroadcastReceiver)
    }

    /**
     * Starts from a clone of the current constraints, so only the margins and connections set
     * below change; applyTo then writes the result back to the same layout.
     */
    private fun configureView() {
        // Create a new constraint set using the current root constraint
        // layout
        val constraintSet = ConstraintSet()
        constraintSet.clone(viewBinding.accountInfoConstraintLayout)

        constraintSet.setMargin(
            R.id.accountInfoAvatarTextView,
            ConstraintSet.END,
            avatarMarginEnd.toDp(context)
        )

        constraintSet.setMargin(
            R.id.accountInfoFullNameTextView,
            ConstraintSet.BOTTOM,
            primaryLabelMarginBottom.toDp(context)
        )

        // With the default of 0, the avatar keeps its XML vertical constraints. A value such as 4
        // sets a top margin of 4.toDp and pins the avatar's bottom to the parent's bottom.
        if (avatarMarginTop != 0) {
            constraintSet.setMargin(
                R.id.accountInfoAvatarTextView,
                ConstraintSet.TOP,
                avatarMarginTop.toDp(context)
            )
            constraintSet.connect(
                R.id.accountInfoAvatarTextView,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
        }

        constraintSet.setMargin(
            R.id.accountInfoTrailingImageView,
            ConstraintSet.START,
            primaryImageMarginStart.toDp(context)
        )


        // Apply changes to the root constraint layout
        constraintSet.applyTo(viewBinding.accountInfoConstraintLayout)

        // For each of the labels set the correct font typeface to be used
        viewBinding.accountInfoAvatarTextView.setFont(avatarLabelFontTypeface)
        viewBinding.accountInfoFullNameTextView.setFont(primaryLabelFontTypeface)
        viewBinding.accountInfoUserIdTextView.setFont(secondaryLabelFontTypeface)
    }

    /**
     * Runs on every attach and on every EVENT_USER_INFO_FETCH_COMPLETE broadcast, each time
     * registering an observer, requesting a load and reapplying margins and fonts.
     */
    private fun init() {
        // Checks if the context that is passed is a lifecycle owner or not
        // call all the functions here to ensure that the init function is
        // called only when the context is a lifecycle owner
        lifecycleOwner?.let {
            // Register the pre-requisite observers for this class and load the user info
            observeLiveData(it)
            viewModel.loadUserInfo()
            // Runs after the observer is registered, so the attribute margins and fonts are
            // applied on top of the constraints from the initial layout.
            configureView()
        }
    }

    /**
     * A new anonymous observer is created on each call; observers end only when the lifecycle
     * owner is destroyed.
     */
    private fun observeLiveData(lifecycleOwner: LifecycleOwner) {
        viewModel.accountInfoLiveData.observe(lifecycleOwner, object : Observer<AccountInfo> {
            override fun onChanged(accountInfo: AccountInfo) {
                // A fetch counts as failed only when the name equals the default title string, so
                // any AccountInfo carrying exactly that name takes one of the failure branches.
                val isFetchUserInfoFailed =
                    accountInfo.name == context.getString(R.string.authclient_account_info_default_title)
                // Branches are checked in order. A failed fetch with a blank identifier or a blank
                // initial takes the first branch, a failed fetch with both present takes the
                // second, and every non-failed value takes the else branch, even when its
                // identifier is blank.
                when {
                    // The case where the user info fetch call has failed
                    // and the default labels are displayed
                    isFetchUserInfoFailed && (accountInfo.identifier.isNullOrBlank() || accountInfo.avatarInitial.isNullOrBlank())
                    -> {

                        // The avatar gets the default background and its text is left as it was.
                        // The name label shows the default title and the id label is hidden.
                        viewBinding.accountInfoAvatarTextView.background =
                            context.getDrawable(R.drawable.authclient_account_info_avatar_background_default)
                        viewBinding.accountInfoFullNameTextView.text = accountInfo.name
                        viewBinding.accountInfoUserIdTextView.visibility = View.GONE

                    }

                    // The case where the user info
                    // fetch call has failed and
                    // the user ID is present
                    // In this case, the user ID value is shown
                    // in the place of the full name
                    isFetchUserInfoFailed && !accountInfo.identifier.isNullOrBlank()
                    -> {
                        viewBinding.accountInfoAvatarTextView.background =
                            context.getDrawable(R.drawable.authclient_account_info_avatar_background)
                        viewBinding.accountInfoAvatarTextView.text = accountInfo.avatarInitial

                        // The identifier replaces the name. The id label is pinned from the
                        // parent's top to the avatar's bottom, so it sits in the slot the hidden
                        // name label would use.
                        viewBinding.accountInfoFullNameTextView.visibility = View.GONE
                        viewBinding.accountInfoUserIdTextView.visibility = View.VISIBLE

                        viewBinding.accountInfoUserIdTextView.text = accountInfo.identifier


                        // Create a new constraint set using the current root constraint
                        // layout
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(viewBinding.accountInfoConstraintLayout)
                        constraintSet.connect(
                            R.id.accountInfoUserIdTextView,
                            ConstraintSet.TOP,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.TOP
                        )
                        constraintSet.connect(
                            R.id.accountInfoUserIdTextView,
                            ConstraintSet.BOTTOM,
                            R.id.accountInfoAvatarTextView,
                            ConstraintSet.BOTTOM
                        )
                        // Apply changes to the root constraint layout
                        constraintSet.applyTo(viewBinding.accountInfoConstraintLayout)

                    }
                    else -> {

                            // Create a new constraint set using the current root constraint
                            // layout
                            val constraintSet = ConstraintSet()
                            // Stacks the labels: the name runs from the parent's top to the
                            // avatar's bottom, and the id runs from the name's bottom to the
                            // parent's bottom. This undoes the second branch's constraints if that
                            // branch ran earlier.
                            constraintSet.clone(viewBinding.accountInfoConstraintLayout)
                            constraintSet.connect(
                                R.id.accountInfoFullNameTextView,
                                ConstraintSet.TOP,
                                ConstraintSet.PARENT_ID,
                                ConstraintSet.TOP
                            )
                            constraintSet.connect(
                                R.id.accountInfoFullNameTextView,
                                ConstraintSet.BOTTOM,
                                R.id.accountInfoAvatarTextView,
                                ConstraintSet.BOTTOM
                            )
                            constraintSet.connect(
                                R.id.accountInfoUserIdTextView,
                                ConstraintSet.TOP,
                                R.id.accountInfoFullNameTextView,
                                ConstraintSet.BOTTOM
                            )
                            constraintSet.connect(
                                R.id.accountInfoUserIdTextView,
                                ConstraintSet.BOTTOM,
                                ConstraintSet.PARENT_ID,
                                ConstraintSet.BOTTOM
                            )
                            // Apply changes to the root constraint layout
                            constraintSet.applyTo(viewBinding.accountInfoConstraintLayout)

                            viewBinding.accountInfoAvatarTextView.background =
                                context.getDrawable(R.drawable.authclient_account_info_avatar_background)
                            viewBinding.accountInfoAvatarTextView.text =
                                accountInfo.avatarInitial

                            // Both labels are made visible again, because an earlier emission may
                            // have hidden either one.
                            viewBinding.accountInfoFullNameTextView.visibility = View.VISIBLE
                            viewBinding.accountInfoFullNameTextView.text =
                                accountInfo.name

                            viewBinding.accountInfoUserIdTextView.visibility = View.VISIBLE
                            viewBinding.accountInfoUserIdTextView.text =
                                accountInfo.identifier

                        }
                }
            }
        })
    }

    // Broadcast to initialize the view once all details
    // have been completely fetched
    private val accountInfoViewBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // A null intent or any other action is ignored; the context parameter is unused, and the
        // view's own context is used instead.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                // Reruns the whole observe, load and configure sequence rather than just
                // refreshing the labels.
                EVENT_USER_INFO_FETCH_COMPLETE -> init()
                EVENT_SIGN_OUT -> {
                    // Needs accountInfoSignOutListener to be set already.
                    handleSignOut()
                }
            }
        }
    }

    // Click listener to the root view
    override fun onClick(view: View?) {
        // Every tap on the view opens the account info sheet and logs a tap before the caller's
        // listener is invoked.
        context.startActivity(Intent(context, AccountInfoSheetActivity::class.java))
        metricsContext.broadcastTap("Launch Account Info Sheet View")

        // The caller's listener runs last and receives the same view argument.
        wrappedOnClickListener?.onClick(view)
    }

    /**
     * The init block registered this view as its own listener through super.setOnClickListener;
     * passing null here clears only the wrapped listener, and the sheet still opens on tap.
     */
    override fun setOnClickListener(onClickListener: OnClickListener?) {
        this.wrappedOnClickListener = onClickListener
    }

    /**
     * Must be called before an EVENT_SIGN_OUT broadcast arrives, because handleSignOut reads this
     * lateinit field directly.
     */
    fun setAccountInfoSignOutListener(accountInfoSignOutListener: AccountInfoSignOutListener) {
        this.accountInfoSignOutListener=accountInfoSignOutListener
    }

}
