/*
 * Holds the consent screen's state and sends the consent in the view model's coroutine scope.
 * agree() marks progress and blocks interaction, then sends the request. It then restores both on
 * the main dispatcher and fires consented on success or sets error on failure. decline() only
 * fires declined, and clearError() sets error back to null.
 */
package com.intuit.spc.authorization.ui.challenge.consent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.ConsentType
import com.intuit.spc.authorization.handshake.internal.http.requests.collectConsent
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * The consent challenge's state: agreeing records the consent at the access server (for the
 * default locale's country) and then reports [consented]; declining reports [declined] at once.
 */
internal class ConsentChallengeViewModel(
    private val httpClient: HttpClient,
    private val consentType: ConsentType,
    private val sendPostAuthChallengesHeader: Boolean,
    metricsContext: MetricsContext
) : CoroutineScopeViewModel() {

    val consented = LiveEvent<Unit>()

    val declined = LiveEvent<Unit>()

    val error = MutableLiveData<Throwable?>(null)

    private val inProgress = MutableLiveData(false)

    private val interactionEnabled = MutableLiveData(true)

    /**
     * Runs once per view model, and the view model outlives configuration changes, so a rebuilt
     * screen doesn't report loading again.
     */
    init {
        metricsContext.broadcastScreenLoaded()
    }

    fun isInProgress(): LiveData<Boolean> = inProgress

    fun isInteractionEnabled(): LiveData<Boolean> = interactionEnabled

    fun agree() {
        inProgress.value = true
        interactionEnabled.value = false
        launch {
            // A failure becomes a value instead of being thrown, so progress and interaction are
            // reset in that case too. Cancellation is rethrown so the scope can stop, and then the
            // state set above stays as it is.
            val failure = try {
                // Sends an agreement (true) with the default locale's country code, for example
                // "US" for en_US.
                collectConsent(httpClient, consentType, Locale.getDefault().country, true, sendPostAuthChallengesHeader)
                null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e
            }
            // LiveData's value may only be set on the main thread, while the request above may
            // have finished elsewhere.
            withContext(Dispatchers.Main) {
                inProgress.value = false
                interactionEnabled.value = true
                if (failure == null) consented.value = Unit else error.value = failure
            }
        }
    }

    fun decline() {
        declined.value = Unit
    }

    fun clearError() {
        error.value = null
    }
}
