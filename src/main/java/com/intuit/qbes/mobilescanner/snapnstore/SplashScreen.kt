/*
 * Entry activity that records a session start, decides whether to ask for the device country, and
 * then hands off to PRCMainActivity. For a new install less than a day old, it stores the device
 * country directly. It routes to CountrySelectionActivity when an install falls after a fixed
 * cutoff, has no stored country, and runs on a device reporting "ca". In that case the main screen
 * opens only after the picker returns RESULT_OK; otherwise launch proceeds straight away.
 */
package com.intuit.qbes.mobilescanner.snapnstore

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.intuit.qbes.mobilescanner.CountrySelectionActivity
import com.intuit.qbes.mobilescanner.PRCMainActivity
import com.intuit.qbes.mobilescanner.Utilities
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil

import java.util.concurrent.TimeUnit

class SplashScreen : AppCompatActivity() {
    private var COUNTRY_REQUEST_CODE = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared only when the country picker is started, so the main screen is not opened from
        // both here and onActivityResult.
        var launch = true
        AnalyticsUtil.Track("SESSION_STARTED")
        val context = applicationContext

        val installTimestamp = Utilities.getInstallTime(context)
        val currentTimestamp = System.currentTimeMillis()
        val isNewInstall = Utilities.isNewInstall(context)

        // install age in days
        val installAgeInHours = TimeUnit.DAYS.convert(
            (currentTimestamp - installTimestamp),
            TimeUnit.MILLISECONDS
        )

        // TimeUnit.DAYS.convert truncates, so installAgeInHours holds whole days and is below 1
        // only for installs under 24 hours old; for example, 23 hours gives 0.
        if (isNewInstall && installAgeInHours < 1) {
            Utilities.setDeviceCountry(context)
        } else if (installTimestamp > TimeUnit.SECONDS.toMillis(1603737000)) {
            // Install time is after the cutoff --> Prompt for country
            val storedCountry = Utilities.getInstallCountryFromPref(context)
            // Reached only for installs after the epoch-seconds cutoff, which is converted to
            // milliseconds to match installTimestamp. Both conditions must hold, so a stored
            // country or any other device country skips the prompt.
            if (storedCountry.isEmpty() && Utilities.getDeviceCountry() == "ca") {
                // Prompt for country if country in shared pref is empty, and device country is Canada
                val intent = Intent(this, CountrySelectionActivity::class.java)
                startActivityForResult(intent, COUNTRY_REQUEST_CODE)
                launch = false
            }
        }

        // Launch app
        if (launch) {
            launchMain()
        }
    }

    private fun launchMain() {
        val intent = Intent(this, PRCMainActivity::class.java)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches test the request code. A cancelled picker finishes the splash without
        // opening the main screen, while a chosen country is saved before launching.
        if (requestCode == COUNTRY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val country = data!!.getStringExtra("country")
            Utilities.setDeviceCountry(applicationContext, country)
            launchMain()
        } else if (requestCode == COUNTRY_REQUEST_CODE) {
            finish()
        }
    }
}
