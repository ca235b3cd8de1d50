/*
 * Screen shown when the user does not see their company. Its sign-in link logs the user out, and
 * only when logout succeeds does it start a new login and close itself. Its learn-more link
 * records an analytics event and opens a help article through an ACTION_VIEW intent.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.intuit.qbes.mobilescanner.R
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LoginListener
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LogoutListener

class DontSeeMyCompanyActivity : AppCompatActivity(), LogoutListener, LoginListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dont_see_my_company)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar having just installed an action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        title = getString(R.string.NoCompanyShown)

        findViewById<TextView>(R.id.dontSeeMyCompanySignIn).setOnClickListener {
            // The activity is passed as the LogoutListener, so the outcome arrives in
            // onLogoutSuccess or onLogoutFailure.
            AuthManager.getInstance().logoutAsync(this)
        }
        findViewById<TextView>(R.id.dontSeeMyCompanyLearnMore).setOnClickListener {
            AnalyticsUtil.Track("RECEIPTCAPTURE_CLICKED_HELP_IN_DIDNT_FIND_MY_COMPANY")
            launchHelpArticle()
        }
    }

    override fun onLogoutSuccess() {
        // Login is started before finish, so the new login flow begins while this screen is being
        // removed.
        AuthManager.getInstance().login(this@DontSeeMyCompanyActivity, applicationContext, true)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves the same as the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun launchHelpArticle() {
        val helpSiteIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.kbArticleDidntSeeCompany)))
        startActivity(helpSiteIntent)
    }

    /**
     * Login callbacks and logout failure are ignored, so a failed logout leaves the user on this
     * screen.
     */
    override fun onLoginSuccess() {}

    override fun onCreateAccountClick() {}

    override fun onLogoutFailure(failureInfo: Any) {}

    override fun onLoginFailure(failureInfo: Any) {}
}
