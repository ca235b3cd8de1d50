/*
 * Connects the shell's A/B testing delegate contract to an IXP experimentation client. The
 * constructor either builds a client config from the host app's info, countries, app names and
 * business units, or takes a supplied one as-is. goOnline initialises the client on the IO
 * dispatcher and hands it a listener object; the assignment methods read that listener's
 * isClientOnline flag to decide whether a request may proceed. The callback forms of getAssignment
 * and getAssignments check the filter type, map the shell's options and filters onto client types,
 * and convert each returned Treatment into a DefaultAssignmentResult. The blocking forms wrap
 * those callback forms in a coroutine with a timeout and turn every failure into
 * ABTestingAssignmentException.
 */
package com.intuit.intuitappshelllib.eventBase

import com.intuit.appshellwidgetinterface.abtestdelegate.ABTestingAssignmentException
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentID
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentResult
import com.intuit.appshellwidgetinterface.abtestdelegate.ExperimentFilter
import com.intuit.appshellwidgetinterface.abtestdelegate.FilterCriteria
import com.intuit.appshellwidgetinterface.abtestdelegate.IXPExperimentBatchFilter
import com.intuit.appshellwidgetinterface.abtestdelegate.IXPExperimentIdFilter
import com.intuit.appshellwidgetinterface.abtestdelegate.RemoteOptions
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.AbstractABTestingDelegate
import com.intuit.appshellwidgetinterface.sandbox.ILoggingDelegate
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils
import com.intuit.identity.exptplatform.android.client.AssignmentOptions
import com.intuit.identity.exptplatform.android.client.CallbackListener
import com.intuit.identity.exptplatform.android.client.IXPClient
import com.intuit.identity.exptplatform.android.client.IXPClientFactory
import com.intuit.identity.exptplatform.android.client.IXPConfig
import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException
import com.intuit.identity.exptplatform.android.filters.AssignmentFilter
import com.intuit.identity.exptplatform.android.filters.CacheScope
import com.intuit.identity.exptplatform.android.tracking.ClientInfo
import com.intuit.identity.exptplatform.android.tracking.Event
import com.intuit.identity.exptplatform.assignment.entities.EntityIdEntity
import com.intuit.identity.exptplatform.assignment.entities.Treatment
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException
import com.intuit.identity.exptplatform.enums.ConfigEnvironmentEnum
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShellErrorCodes.AppShellErrorCode
import com.intuit.intuitappshelllib.MetricUtils
import com.intuit.intuitappshelllib.ixp.DefaultAssignmentResult
import com.intuit.intuitappshelllib.ixp.DefaultCacheStateChangeListener

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class IXPABTestingDelegate(
    isE2E: Boolean,
    ixpAppNames: MutableList<String>,
    ixpBusinessUnits: MutableList<String>,
    ixpCountries: MutableList<String>,
    sandbox: AppSandbox,
    ixpConfig: IXPConfig?
) : AbstractABTestingDelegate() {

    /**
     * A single named instance rather than one built per delegate, so its logger and online flag
     * are shared with goOffline, which sets the flag through the same name.
     */
    private val cacheStateChangeListener = DefaultCacheStateChangeListener
    private val ixpClient: IXPClient = IXPClientFactory.getIXPClient()
    /**
     * Set exactly once in init and read by the blocking methods, which take their timeout from it.
     */
    private var configInfo : IXPConfig
    /**
     * The default only covers construction; init replaces it with the sandbox's logger before
     * anything logs.
     */
    var loggingDelegate: ILoggingDelegate = DefaultLoggingDelegate()

    init
    {
        loggingDelegate = sandbox.loggingDelegate
        val contextDelegate = sandbox.contextDelegate
        // Because the listener is shared, the most recently constructed delegate decides which
        // logger it writes to.
        cacheStateChangeListener.loggingDelegate = loggingDelegate
        // isE2E chooses the pre-production environment and also turns CDN off below; a supplied
        // ixpConfig ignores both.
        val configEnv = if (isE2E) ConfigEnvironmentEnum.PRE_PROD else ConfigEnvironmentEnum.PROD

        // Each list is copied entry by entry into the scope; an empty list adds nothing for that
        // dimension.
        val scope = CacheScope()
        for (country in ixpCountries) {
            scope.addCountry(country)
        }

        for (appName in ixpAppNames) {
            scope.addApplicationName(appName)
        }

        for (businessUnit in ixpBusinessUnits) {
            scope.addBusinessUnit(businessUnit)
        }

        // When a config is passed in, it is used unchanged, so the scope built above and the
        // polling, CDN, offline and timeout settings below do not apply to it.
        configInfo = if(ixpConfig == null) {
            val builder = IXPConfig.builder()
            builder.cacheScope(scope)
            // Client identity comes from the host app's name and version as reported by the
            // sandbox's context delegate.
            builder.clientInfo(ClientInfo(contextDelegate.getHostAppInfo().appName, contextDelegate.getHostAppInfo().appVersion))
                .pollForUpdates(true)
                .pollingInterval(300)
                .enableCDN(!isE2E)
                .enableOfflineRemoteAssignments(true)
                .environment(configEnv)
                .dataServiceCXTimeout(30000)
                .dataServiceReadTimeout(30000)
            builder.build()
        } else {
            ixpConfig
        }
    }


    /**
     * Runs on GlobalScope, so the work is not tied to any caller's lifecycle. Every Exception is
     * caught inside, so the outcome arrives through the callback and the Deferred normally
     * completes with Unit.
     */
    fun goOnline(callback: ICompletionCallback<String>): Deferred<Unit> = GlobalScope.async {
        asyncGoOnline(callback)
    }

    internal suspend fun asyncGoOnline(callback: ICompletionCallback<String>)
    {
        // Both the success and failure timers start before the outcome is known; this method does
        // not stop either one.
        MetricUtils.startPerformanceTimer(
            BaseMetricUtils.createEvent("IXPABTestInitialize", "AppShellIXPABTestInstrumentation")
        )
        MetricUtils.startPerformanceTimer(
            BaseMetricUtils.createEvent("IXPABTestFailedToInitialize", "AppShellIXPABTestInstrumentation")
        )

        // ixpClient.init runs on the IO dispatcher rather than on the thread that awaits goOnline.
        withContext(Dispatchers.IO) {
            try {
                // The listener passed here is the one whose isClientOnline flag gates the
                // assignment methods.
                ixpClient.init(configInfo, cacheStateChangeListener)
                callback.onSuccess("IXPClient initiated successfully")
                loggingDelegate.log(
                    logMessage = "IXPClient initiated successfully",
                    level = LogLevelType.info,
                    params = mapOf()
                )
            } catch (e: IXPClientInitializationException) {
                // Both catch branches report the same error code and callback message; only the
                // logged text differs between them.
                callback.onFailure(
                    AppShellError(
                        "com.intuit.IntuitShell.shell", AppShellErrorCode.ABTestingFailedAssignments.value,
                        "Failed to initiate IXPClient. Error: ${e.message}"
                    )
                )
                loggingDelegate.log(
                    logMessage = "Failed to initiate IXPClient. Error: ${e.message}",
                    level = LogLevelType.error,
                    params = mapOf()
                )
            } catch (e: Exception) {
                callback.onFailure(
                    AppShellError(
                        "com.intuit.IntuitShell.shell", AppShellErrorCode.ABTestingFailedAssignments.value,
                        "Failed to initiate IXPClient. Error: ${e.message}"
                    )
                )
                loggingDelegate.log(
                    logMessage = " IXP: Init failed with generic exception ${e.message}",
                    level = LogLevelType.error,
                    params = mapOf()
                )
            }
        }
    }

    /**
     * Reports only through the callback and never throws for a wrong filter or an offline client.
     */
    override fun getAssignment(
        assignmentID: AssignmentID,
        filter: ExperimentFilter<AssignmentResult>,
        callback: ICompletionCallback<AssignmentResult>
    ) {
        // The entity is built from assignmentID.id before the filter is checked, so it is created
        // even on paths that fail.
        val platformEntity = EntityIdEntity.Builder().withId(assignmentID.id).build()
        val idFilter = filter as? IXPExperimentIdFilter
        if (idFilter != null) {
            // The request is rejected only when the client is offline and remote assignments are
            // disallowed. For example, offline with allowRemoteAssignments true still goes to the
            // client, and online with it false also proceeds.
            if (!cacheStateChangeListener.isClientOnline && !idFilter.options.allowRemoteAssignments)
            {
                callback.onFailure(
                    AppShellError(
                        "com.intuit.IntuitShell.shell", AppShellErrorCode.ABTestingFailedAssignments.value,
                        "GetAssignment failed due to allowRemoteAssignments is set to false and IXPABTestingDelegate has not gone online"
                    )
                )
                loggingDelegate.log(
                    logMessage = "GetAssignment failed due to allowRemoteAssignments is set to false and IXPABTestingDelegate has not gone online",
                    level = LogLevelType.error,
                    params = mapOf()
                )
                // Returning here keeps the client from being called after failure has already been
                // reported.
                return
            }

            // Each RemoteOptions flag is carried over unchanged by castAssignmentOptions.
            val options = castAssignmentOptions(idFilter.options)
            ixpClient.getAssignment(
                idFilter.experimentId,
                platformEntity,
                idFilter.context,
                options,
                object : CallbackListener<Treatment> {
                    override fun onSuccess(assignment: Treatment) {
                        // The Treatment is converted before the caller's callback runs, and the
                        // log line follows it.
                        callback.onSuccess(castTreatmentResponse(assignment))
                        loggingDelegate.log(
                            logMessage = "GetAssignment succeeded for synchronous call.",
                            level = LogLevelType.info,
                            params = mapOf()
                        )
                    }

                    override fun onFailure(exception: IXPException) {
                        callback.onFailure(
                            AppShellError(
                                "com.intuit.IntuitShell.shell", AppShellErrorCode.ABTestingFailedAssignments.value,
                                "GetAssignment failed. Underlying error: ${exception.message}"
                            )
                        )
                        loggingDelegate.log(
                            logMessage = "GetAssignment failed. Underlying error: ${exception.message}",
                            level = LogLevelType.error,
                            params = mapOf()
                        )
                    }
                }
            )
        }
        else {
            // Any other ExperimentFilter subtype, including a batch filter, ends here.
            callback.onFailure(
                AppShellError(
                    "com.intuit.IntuitShell.shell", AppShellErrorCode.ABTestingFailedAssignments.value,
                    "GetAssignment failed due to ExperimentFilter is not of type of IXPExperimentIdFilter"
                )
            )
            loggingDelegate.log(
                logMessage = "GetAssignment failed due to ExperimentFilter is not of type of IXPExperimentIdFilter",
                level = LogLevelType.error,
                params = mapOf()
            )
        }
    }

    /**
     * Blocks the calling thread until the callback overload reports or the timeout expires.
     */
    @Throws(ABTestingAssignmentException::class, InterruptedException::class)
    override fun getAssignment(
        assignmentID: AssignmentID,
        filter: ExperimentFilter<AssignmentResult>
    ): AssignmentResult {

        var result: AssignmentResult? = null

        // Waits at most twice the persistent assignment service connect timeout
        val timeoutDuration = configInfo.persistentAsgmtSvcCXTimeout * 2L
        try {
            // runBlocking holds the current thread for the whole wait, including while the client
            // works.
            runBlocking {
                withTimeout(timeoutDuration) {
                    result = getSynchronousAssignment(assignmentID, filter)
                }

            }
        } catch (e: TimeoutCancellationException) {
            // Only a timeout is converted here; the ABTestingAssignmentException raised by a
            // failure callback propagates unchanged.
            throw ABTestingAssignmentException("GetAssignment failed due to it exceeding the time requirement of $timeoutDuration")
        }

        // getSynchronousAssignment returns a non-null value, so this fallback is reached only if
        // result was never assigned.
        return result ?: throw (ABTestingAssignmentException("GetAssignment failed. Underlying error: Assignment result was null"))
    }

    /**
     * Connects the callback overload to a suspending call. If the client never calls back, only
     * the caller's timeout ends the wait.
     */
    @Throws(ABTestingAssignmentException::class)
    private suspend fun getSynchronousAssignment(
        assignmentID: AssignmentID,
        experimentFilter: ExperimentFilter<AssignmentResult>
    ): AssignmentResult = suspendCancellableCoroutine { continuation ->
        getAssignment(assignmentID, experimentFilter, object : ICompletionCallback<AssignmentResult> {
            override fun onSuccess(assignmentResult: AssignmentResult) {
                // The coroutine is resumed before the log call, so the blocked caller can continue
                // while the message is still being written.
                continuation.resume(assignmentResult)
                loggingDelegate.log(
                    logMessage = "GetAssignment succeeded for synchronous call",
                    level = LogLevelType.info,
                    params = mapOf()
                )
            }

            override fun onFailure(error: AppShellError) {
                loggingDelegate.log(
                    logMessage = "GetAssignment failed. Underlying error: ${error.mMessage}",
                    level = LogLevelType.error,
                    params = mapOf()
                )
                // The AppShellError is reduced to its message; its domain and error code are not
                // kept in the exception.
                continuation.resumeWithException(ABTestingAssignmentException("GetAssignment failed. Underlying error: ${error.mMessage}"))
            }
        })
    }

    /**
     * Mirrors the single getAssignment method but requires IXPExperimentBatchFilter and asks the
     * client for every matching experiment in the filter's business unit.
     */
    override fun getAssignments(
        assignmentID: AssignmentID,
        filter: ExperimentFilter<AssignmentResult>,
        callback: ICompletionCallback<List<AssignmentResult>>
    ) {
        val platformEntity = EntityIdEntity.Builder().withId(assignmentID.id).build()
        // An IXPExperimentIdFilter fails here, just as a batch filter fails in getAssignment.
        val batchFilter = filter as? IXPExperimentBatchFilter
        if (batchFilter != null) {
            // Same gate as in getAssignment: the request is rejected only when offline and remote
            // assignments are not allowed.
            if(!cacheStateChangeListener.isClientOnline && !batchFilter.options.allowRemoteAssignments)
            {
                callback.onFailure(
                    AppShellError(
                        "com.intuit.IntuitShell.shell", AppShellErrorCode.ABTestingFailedAssignments.value,
                        "GetAssignments failed due to allowRemoteAssignments is set to false and IXPABTestingDelegate has not gone online"
                    )
                )

                loggingDelegate.log(
                    logMessage = "GetAssignments failed due to allowRemoteAssignments is set to false and IXPABTestingDelegate has not gone online",
                    level = LogLevelType.error,
                    params = mapOf()
                )
                return
            }

            val options = castAssignmentOptions(batchFilter.options)
            // The filter's applications, countries and experiment ids are copied into lists;
            // regExLabel passes through unchanged.
            val assignmentFilter = castAssignmentFilter(batchFilter.assignmentFilter)
            ixpClient.getAssignment(
                batchFilter.businessUnit,
                platformEntity,
                batchFilter.context,
                assignmentFilter,
                options,
                object : CallbackListener<List<Treatment>> {
                    override fun onSuccess(treatments: List<Treatment>?) {
                        val assignmentResults = ArrayList<AssignmentResult>()
                        // A null list gives an empty success, and null entries are skipped. For
                        // example, [t1, null, t2] yields two results in their original order.
                        treatments?.forEach { treatment ->
                            if (treatment != null)
                                assignmentResults.add(castTreatmentResponse(treatment))
                        }
                        // Succeeds even when no treatments survive, so an empty list is not
                        // reported as a failure.
                        callback.onSuccess(assignmentResults.toMutableList())
                        loggingDelegate.log(
                            logMessage = "GetAssignments succeeded for asynchronous call",
                            level = LogLevelType.info,
                            params = mapOf()
                        )
                    }

                    override fun onFailure(exception: IXPException) {
                        callback.onFailure(
                            AppShellError(
                                "com.intuit.IntuitShell.shell", AppShellErrorCode.ABTestingFailedAssignments.value,
                                "GetAssignments failed. Underlying error: ${exception.message}"
                            )
                        )
                        loggingDelegate.log(
                            logMessage = "GetAssignments failed. Underlying error: ${exception.message}",
                            level = LogLevelType.error,
                            params = mapOf()
                        )
                    }
                }
            )
       }
       else {
            callback.onFailure(
                AppShellError(
                    "com.intuit.IntuitShell.shell", AppShellErrorCode.ABTestingFailedAssignments.value,
                    "GetAssignments failed due to ExperimentFilter is not of type of IXPExperimentBatchFilter"
                )
            )
            loggingDelegate.log(
                logMessage = "GetAssignments failed due to ExperimentFilter is not of type of IXPExperimentBatchFilter",
                level = LogLevelType.error,
                params = mapOf()
            )
       }
    }

    /**
     * Blocking form of getAssignments, with the same timeout rule and exception mapping as the
     * single blocking getAssignment.
     */
    @Throws(ABTestingAssignmentException::class, InterruptedException::class)
    override fun getAssignments(
        assignmentID: AssignmentID,
        filter: ExperimentFilter<AssignmentResult>
    ): MutableList<AssignmentResult> {

        var result: MutableList<AssignmentResult>? = null

        // Waits at most twice the persistent assignment service connect timeout
        val timeoutDuration = configInfo.persistentAsgmtSvcCXTimeout * 2L
        try {
            runBlocking {
                withTimeout(timeoutDuration) {
                    result = getSynchronousAssignments(assignmentID, filter)
                }
            }
        } catch (e: TimeoutCancellationException) {
            throw ABTestingAssignmentException("GetAssignments failed due to it exceeding the time requirement of $timeoutDuration")
        }

        // Reached only if result stays unset, because getSynchronousAssignments never returns
        // null.
        return result ?: throw (ABTestingAssignmentException("GetAssignments failed. Underlying error: Assignment result was null"))
    }

    /**
     * Adapts the batch callback to a suspending call; a failure callback resumes with
     * ABTestingAssignmentException.
     */
    @Throws(ABTestingAssignmentException::class)
    private suspend fun getSynchronousAssignments(
        assignmentID: AssignmentID,
        experimentFilter: ExperimentFilter<AssignmentResult>
    ): MutableList<AssignmentResult> = suspendCancellableCoroutine { continuation ->
        getAssignments(assignmentID, experimentFilter, object : ICompletionCallback<List<AssignmentResult>> {
            override fun onSuccess(assignmentResults: List<AssignmentResult>) {
                // Copies into a mutable list to match the declared return type of the blocking
                // getAssignments.
                continuation.resume(assignmentResults.toMutableList())
                loggingDelegate.log(
                    logMessage = "GetAssignments succeeded for synchronous call",
                    level = LogLevelType.info,
                    params = mapOf()
                )
            }

            override fun onFailure(error: AppShellError) {
                loggingDelegate.log(
                    logMessage = "GetAssignments failed. Underlying error: ${error.mMessage}",
                    level = LogLevelType.error,
                    params = mapOf()
                )
                continuation.resumeWithException(ABTestingAssignmentException("GetAssignments failed. Underlying error: ${error.mMessage}"))
            }
        })
    }

    /**
     * Map keys are ignored, and only values that are Event instances are sent. For example, {a:
     * Event, b: "x"} sends one event, logs once at info level for "x", and returns true.
     */
    override fun trackUserData(map: Map<String, Any>): Boolean {
        val events = ArrayList<Event>()
        for (value in map.values) {
            val event = value as? Event
            if (event != null)
                events.add(event)
            else
                loggingDelegate.log(
                    logMessage = "failed to track user data, value is not of type Event.",
                    level = LogLevelType.info,
                    params = mapOf()
                )
        }
        // Called even when no value was an Event, in which case the client receives an empty list.
        ixpClient.trackEvents(events)
        // The result shows whether any event was handed to the client, not whether tracking
        // succeeded.
        return events.isNotEmpty()
    }

    /**
     * After this call the shared flag reads offline, so assignment requests that disallow remote
     * assignments fail until the listener reports online again.
     */
    fun goOffline(){
        // The client goes offline before the flag is cleared.
        ixpClient.goOffline()
        DefaultCacheStateChangeListener.setClientOnline(false)
    }

    /**
     * Maps the shell's RemoteOptions field by field onto the client's AssignmentOptions builder,
     * without changing any value.
     */
    private fun castAssignmentOptions(options: RemoteOptions) : AssignmentOptions {
        return AssignmentOptions.builder()
            .allowRemoteAssgmnts(options.allowRemoteAssignments)
            .allowDynamicWLBL(options.allowDynamicWlBl)
            .existingPersistentAssgmntsOnly(options.existingPersistentAssgmntsOnly)
            .includePersistentAssgmnts(options.includePersistentAssignments)
            .includeRemoteTaggedIds(options.includeTaggedIds)
            .runningPersistentExptsOnly(options.runningPersistentExptsOnly)
            .build()
    }

    /**
     * Each collection is copied with toList, so later changes to the FilterCriteria collections do
     * not reach the built AssignmentFilter.
     */
    private fun castAssignmentFilter(filter: FilterCriteria) : AssignmentFilter {
        return AssignmentFilter.builder()
            .applications(filter.applications.toList())
            .countries(filter.countries.toList())
            .regExLabel(filter.regExLabel)
            .experimentIds(filter.experimentIds.toList())
            .build()
    }

    /**
     * A field-by-field copy of the experiment id, name and version, treatment id and name, and
     * payload into the shell's result type.
     */
    private fun castTreatmentResponse(response: Treatment) : DefaultAssignmentResult {
        return DefaultAssignmentResult(
            response.experimentId,
            response.experimentName,
            response.experimentVersion,
            response.id,
            response.treatmentName,
            response.payload
        )
    }
}
