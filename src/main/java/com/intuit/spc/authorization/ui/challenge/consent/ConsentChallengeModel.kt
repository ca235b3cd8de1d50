/*
 * Runs a consent-collection request inside a coroutine and reports its outcome as a one-shot
 * event. collectConsentAsync hands the request block and onCollectConsentComplete to
 * launchForAsyncResult. The caller observes that event for the AsyncResult and can cancel the work
 * through the returned Job.
 */
package com.intuit.spc.authorization.ui.challenge.consent

import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.ConsentType
import com.intuit.spc.authorization.handshake.internal.http.requests.collectConsent
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.ui.async.launchForAsyncResult
import kotlinx.coroutines.Job
import java.util.Locale

class ConsentChallengeModel : CoroutineScopeViewModel() {

    val onCollectConsentComplete = LiveEvent<AsyncResult<Unit>>()

    fun collectConsentAsync(httpClient: HttpClient, consentType: ConsentType, sendPostAuthChallengesHeader: Boolean): Job {
        return launchForAsyncResult(onCollectConsentComplete) {
            val currentLocale = Locale.getDefault()
            // The country code is read from the default locale each time the block runs, so a
            // locale change between calls is picked up on the next request.
            collectConsent(httpClient, consentType, currentLocale.country, true, sendPostAuthChallengesHeader)
        }
    }
}
