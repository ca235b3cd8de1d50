/*
 * Shows the account info screen under a toolbar, returns a fixed result code whenever the screen
 * closes through back or the home button, and reports screen loads and cancel taps to metrics.
 * Back presses go to the account info fragment first, and the activity closes only when the
 * fragment reports that its page history has nothing more to go back to. When the auth client asks
 * for it, screen capture is blocked.
 */
package com.intuit.iip.accountinfo.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.intuit.iip.common.defaultAuthClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsScreenId

/**
 * Hosts the account info web view behind a toolbar.
 */
class AccountInfoActivity : AppCompatActivity() {

    companion object {
        const val ACCOUNT_INFO_ACTIVITY_RESULT_CODE = 1
    }

    private val authClient by defaultAuthClient()
    /**
     * Lazy, so the offering id is read only when the first metric is sent, not when the activity
     * is constructed.
     */
    private val metricsContext = lazy {
        MetricsContext(MetricsScreenId.ACCOUNT_INFO_WEB_VIEW.value, authClient.getOfferingId())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (authClient.isWindowManagerFlagSecure) {
            // Mitigate potential screen capture.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        setContentView(R.layout.activity_account_info)
        setSupportActionBar(findViewById(R.id.accountInfoToolbar))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The saved state is null only on first creation, so a rotation or other recreation does
        // not send the screen-loaded metric again.
        if (savedInstanceState == null) {
            metricsContext.value.broadcastScreenLoaded()
        }
    }

    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.accountInfoFragment) as? AccountInfoFragment)?.let {
            // A false result means the fragment stepped back inside its WebView, so the activity
            // stays open.
            if (it.isVisible && it.onBackPressed()) {
                setResult(ACCOUNT_INFO_ACTIVITY_RESULT_CODE)
                super.onBackPressed()
            }
        } ?: run {
            // This path runs only when no AccountInfoFragment is found in the container.
            setResult(ACCOUNT_INFO_ACTIVITY_RESULT_CODE)
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) button sends a "Cancel" tap, sets the same result as back and finishes,
        // then still passes the item to super.
        if (item.itemId == android.R.id.home) {
            metricsContext.value.broadcastTap("Cancel")
            setResult(ACCOUNT_INFO_ACTIVITY_RESULT_CODE)
            finish()
        }

        return super.onOptionsItemSelected(item)
    }
}
