package com.intuit.spc.authorization.ui.common

import androidx.fragment.app.DialogFragment

/**
 * A [DialogFragment] that its screen may close from a late callback: dismissing it also works
 * after the host saved its state.
 */
open class SaferDialogFragment : DialogFragment() {
    override fun dismiss() = dismissAllowingStateLoss()
}
