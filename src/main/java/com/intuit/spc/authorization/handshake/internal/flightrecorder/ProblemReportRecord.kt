/*
 * Holds one problem report row as typed properties. Each property is delegated to a Field keyed by
 * its column's field id in the reports table. FlightRecorder.sendProblemReportAsync fills the row
 * and hands it to QuickBaseClient.addRecord.
 */
package com.intuit.spc.authorization.handshake.internal.flightrecorder

import com.intuit.spc.authorization.handshake.internal.configuration.ConfigurationUtil.QuickBaseReportsTableFieldIds
import com.intuit.spc.authorization.handshake.internal.quickbase.QuickBaseFile
import com.intuit.spc.authorization.handshake.internal.quickbase.QuickBaseRecord

/** One row of the problem reports table. */
internal class ProblemReportRecord : QuickBaseRecord() {
    var message by Field<String>(QuickBaseReportsTableFieldIds.MESSAGE.fieldId)
    var username by Field<String>(QuickBaseReportsTableFieldIds.USERNAME.fieldId)
    var userIdPseudonym by Field<String>(QuickBaseReportsTableFieldIds.USER_ID_PSEUDONYM.fieldId)
    var systemVersion by Field<String>(QuickBaseReportsTableFieldIds.SYSTEM_VERSION.fieldId)
    var hardwareModelIdentifier by Field<String>(QuickBaseReportsTableFieldIds.HARDWARE_MODEL_IDENTIFIER.fieldId)
    /**
     * Set only when the report's topic is FIDO; otherwise it is never assigned.
     */
    var latestFidoLog by Field<QuickBaseFile>(QuickBaseReportsTableFieldIds.LATEST_FIDO_LOG.fieldId)
    /**
     * Holds the recorder's whole log history, its lines joined with newlines.
     */
    var authClientLog by Field<QuickBaseFile>(QuickBaseReportsTableFieldIds.AUTH_CLIENT_LOG.fieldId)
    var appMarketingVersion by Field<String>(QuickBaseReportsTableFieldIds.APP_MARKETING_VERSION.fieldId)
    /**
     * A Long, because it comes from PackageInfoCompat.getLongVersionCode.
     */
    var appBuildVersion by Field<Long>(QuickBaseReportsTableFieldIds.APP_BUILD_VERSION.fieldId)
    var appName by Field<String>(QuickBaseReportsTableFieldIds.APP_NAME.fieldId)
    var identityEnvironment by Field<String>(QuickBaseReportsTableFieldIds.IDENTITY_ENVIRONMENT.fieldId)
    var platform by Field<String>(QuickBaseReportsTableFieldIds.PLATFORM.fieldId)
}
