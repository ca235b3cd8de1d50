package com.intuit.iip.accountinfo.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.intuit.iip.common.defaultAuthClient

/**
 * Shows the account info in a sheet instead of a full screen activity.
 */
class AccountInfoSheetActivity: FragmentActivity() {
    private val authClient by defaultAuthClient()
    private var fragment: AccountInfoSheetFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (authClient.isWindowManagerFlagSecure) {
            // Mitigate potential screen capture.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        // The sheet is shown on a fresh onCreate under the literal tag "javaClass". Any lookup
        // must use that exact string.
        fragment = if (savedInstanceState == null) {
            AccountInfoSheetFragment.newInstance().also {
                it.show(supportFragmentManager, "javaClass")
            }
        } else {
            supportFragmentManager.findFragmentByTag("javaClass") as? AccountInfoSheetFragment
        }
    }
}
