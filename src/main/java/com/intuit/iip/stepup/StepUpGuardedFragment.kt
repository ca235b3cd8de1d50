/*
 * Runs the compliance check once per logical creation. onSaveInstanceState records whether a check
 * was pending, and a recreated fragment repeats the check only in that case, because the old
 * instance drops late callbacks through its isAdded test. A non-compliant answer starts
 * AuthorizationClientActivity for a result, which comes back to onActivityResult under
 * REQUEST_STEP_UP. Subclasses supply the policy names and the two outcome callbacks.
 */
package com.intuit.iip.stepup

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.common.util.extensions.buildIntentForAuthorizationClientActivity
import com.intuit.iip.common.util.extensions.checkAuthComplianceAsyncInternal
import com.intuit.spc.authorization.handshake.CheckAuthComplianceCompletionHandler
import com.intuit.spc.authorization.ui.stepup.StepUpConfiguration

/**
 * A fragment whose content opens only for a user who meets its [stepUpPolicyNames]. On first
 * creation the access server is asked whether the signed-in user complies: if so,
 * [stepUpCompleted] runs; if not, the step-up flow runs in AuthorizationClientActivity and its
 * STEP_UP_RESULT picks [stepUpCompleted] or [stepUpCanceled]. A failed check cancels.
 */
abstract class StepUpGuardedFragment : Fragment() {

    abstract val stepUpPolicyNames: List<String>

    abstract fun stepUpCompleted()

    abstract fun stepUpCanceled()

    /**
     * Stays false while the step-up activity is open, so after recreation the fragment waits for
     * onActivityResult instead of checking again.
     */
    private var checkInFlight = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null && !savedInstanceState.getBoolean(KEY_CHECK_IN_FLIGHT, false)) {
            return
        }
        checkInFlight = true
        val authClient by defaultAuthClient()
        authClient.checkAuthComplianceAsyncInternal(authClient.targetAAL, stepUpPolicyNames, object : CheckAuthComplianceCompletionHandler {
            override fun checkAuthComplianceCompleted(isCompliant: Boolean) {
                // A fragment detached before the answer ignores it; its recreated instance runs
                // its own check.
                if (!isAdded) return
                checkInFlight = false
                if (isCompliant) {
                    stepUpCompleted()
                } else {
                    val stepUp = StepUpConfiguration(stepUpPolicyNames, null, null)
                    @Suppress("DEPRECATION")
                    startActivityForResult(authClient.buildIntentForAuthorizationClientActivity(requireContext(), stepUp), REQUEST_STEP_UP)
                }
            }

            // A failed check runs stepUpCanceled, so subclasses see the same outcome as a declined
            // step-up.
            override fun checkAuthComplianceFailed(exception: Exception) {
                if (!isAdded) return
                checkInFlight = false
                stepUpCanceled()
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_CHECK_IN_FLIGHT, checkInFlight)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_STEP_UP) {
            // A missing intent, or a false or absent STEP_UP_RESULT, cancels; the result code is
            // not read.
            if (data?.getBooleanExtra("STEP_UP_RESULT", false) == true) stepUpCompleted() else stepUpCanceled()
        }
    }

    private companion object {
        /**
         * Matches the step-up activity's result in onActivityResult.
         */
        const val REQUEST_STEP_UP = 7301
        const val KEY_CHECK_IN_FLIGHT = "stepUpCheckInFlight"
    }
}
