/*
 * Shows a settings screen with the app version, the selected company realm id and the stored
 * warehouse id, plus a license link and a sign-out action. onCreate fills the views from package
 * info, DocServiceConstants and DatabaseHandler, and hides the sign-out row when the authorization
 * client is signed out. Sign-out calls AuthManager's async logout, which reports back through the
 * LogoutListener callbacks. On success, the stored company data is cleared and the activity hands
 * off to PRCMainActivity. Both toolbar and system back navigation also open PRCMainActivity and
 * finish this screen.
 */
package com.intuit.qbes.mobilescanner

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LogoutListener
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants
import com.intuit.spc.authorization.handshake.AuthorizationState

class MainSettingsActivity : AppCompatActivity(), LogoutListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_settings)
        val toolbar : Toolbar = findViewById(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        // The !! depends on setSupportActionBar having just installed the toolbar; without that
        // call these lines would throw.
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.setDisplayShowHomeEnabled(true)
        this.supportActionBar!!.setTitle("Settings")

        //Getting app version no
        val pInfo: PackageInfo = applicationContext.getPackageManager().getPackageInfo(getPackageName(), 0)
        val versionNo: TextView = findViewById(R.id.versionNo)
        versionNo.text = pInfo.versionName

        val warehouseGUID: TextView = findViewById(R.id.warehouseGUID)
        val companyID: TextView = findViewById(R.id.companyID)
        // An empty selectedRealmId means no company is selected, so "NA" is shown instead of a
        // blank field.
        if(DocServiceConstants.selectedRealmId.isEmpty()) {
            companyID.text = "NA"
        } else {
            companyID.text= DocServiceConstants.selectedRealmId
        }
        // Warehouse details are read from the database on each onCreate; a null result (no stored
        // record) shows "NA".
        val warehouseDetails = DatabaseHandler(applicationContext).details
        if(warehouseDetails != null) {
            warehouseGUID.text = warehouseDetails.realmID
        } else {
            warehouseGUID.text = "NA"
        }
        findViewById<ConstraintLayout>(R.id.eulaButton).setOnClickListener(View.OnClickListener {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.eulaLink)))
            startActivity(i)
        })
        findViewById<TextView>(R.id.signOutButton).setOnClickListener(View.OnClickListener {
            // Passing this activity as the listener makes AuthManager call onLogoutSuccess or
            // onLogoutFailure below with the result.
            AuthManager.getInstance().logoutAsync(this@MainSettingsActivity)
        })
        val authorizationClient = AuthManager.getInstance().authorizationClient
        // Only SIGNED_OUT hides the row and its divider; any other state leaves the sign-out
        // control visible.
        if (authorizationClient.authorizationState == AuthorizationState.SIGNED_OUT) {
            val signOutLayout: ConstraintLayout = findViewById(R.id.signOutLayout)
            signOutLayout.visibility = View.GONE
            val signOutDivider: View = findViewById(R.id.signOutDivider)
            signOutDivider.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow is routed through onBackPressed so it takes the same path to
            // PRCMainActivity as the system back key.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onLogoutSuccess() {
        // Logout was successful, the user does not have valid credentials now.
        AnalyticsUtil.Track("IUS_LOGOUT_SUCCESS")
        // Company data is cleared before PRCMainActivity starts, so the next screen sees no
        // company selected.
        cleanUpCompanyInfo()
        val intentCamera = Intent(this, PRCMainActivity::class.java)
        startActivity(intentCamera)
        finish()
    }

    /**
     * Blanks both the three persisted keys and the matching in-memory fields, so a later launch
     * and the current process agree; commit() writes synchronously before returning.
     */
    private fun cleanUpCompanyInfo() {
        val sharedPref: SharedPreferences = getSharedPreferences("ReceiptCaptureData", MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor?.putString(getString(R.string.oiiCompanyName), "")
        editor?.putString(getString(R.string.oiiRealmId), "")
        editor?.putString(getString(R.string.pseudonymUserId), "")
        editor?.commit()
        DocServiceConstants.selectedCompanyName = ""
        DocServiceConstants.selectedRealmId = ""
        DocServiceConstants.pseudonymUserId = ""
    }

    override fun onLogoutFailure(failureInfo: Any) {
        // Logout failed; nothing is done here.
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, PRCMainActivity is started explicitly and this activity
        // finished, so leaving settings lands on that screen.
        val intentCamera = Intent(this, PRCMainActivity::class.java)
        startActivity(intentCamera)
        finish()
    }
}
