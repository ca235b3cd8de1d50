/*
 * Loads event definitions from a bundled JSON asset and sends tracked events through
 * AnalyticsHelper with shared context fields added. Initialize must run before Track, because it
 * sets appContext and eventData, both lateinit. Track's catch turns an uninitialized access into a
 * reported exception rather than a crash. Track copies an event's stored properties, adds the org,
 * purpose, scope, warehouse, realm and pseudonym fields, then sends it.
 */
package com.intuit.qbes.mobilescanner.analytics

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.intuit.intuitappshelllib.util.AnalyticsHelper
import com.intuit.qbes.mobilescanner.DatabaseHandler
import com.intuit.qbes.mobilescanner.logging.APMLogger
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants

import java.io.IOException
import java.io.InputStream

object AnalyticsUtil {
    private const val DATAFILENAME = "segmentTracking.json"
    private const val ORG_KEY="org"
    private const val PURPOSE_KEY="purpose"
    private const val SCOPE_KEY="scope"
    private const val ORG_VALUE="sbseg"
    private const val PURPOSE_VALUE="prod"
    private const val SCOPE_VALUE="desktop"
    private const val WAREHOUSEGUID="warehouse_guid"
    private const val REALMID="realm_id"
    private const val WAREHOUSEDEVICEGUID="warehouse_device_guid"
    private const val PSEUDONYMUSERID="pseudonym_id"
    private const val ASSETID="asset_id"

    lateinit var appContext: Context
    /**
     * Maps event names to the property maps sent with them; because Gson parses into Any, JSON
     * numbers come back as Double.
     */
    lateinit var eventData:Map<String, Map<String, Any>>

    @JvmStatic
    fun Initialize(context: Context) {
        try {
            appContext = context
            // Only IOException is caught here; on that path, the failure is reported and eventData
            // stays unset.
            val reader: InputStream =
                context.getAssets().open(DATAFILENAME);
            val jsonText = reader.bufferedReader().use { it.readText() }
            val gson = Gson()
            val type = object : TypeToken<Map<String, Map<String, Any>>>() {}.type
            eventData = gson.fromJson(jsonText, type)
        } catch (e: IOException) {
            APMLogger.getInstance().reportException(null, e);
        }

    }

    @JvmStatic
    fun Track(eventName: String) {
        try {
            // Work on a copy so the loaded event definitions stay unchanged
            val callFromData = eventData[eventName]?.toMutableMap()

            // An event name absent from the JSON is still sent, but with null properties and none
            // of the context fields.
            if (callFromData != null) {
                callFromData[ORG_KEY] = ORG_VALUE
                callFromData[PURPOSE_KEY] = PURPOSE_VALUE
                callFromData[SCOPE_KEY] = SCOPE_VALUE
                // Each warehouse field queries DatabaseHandler separately; when no record exists,
                // orEmpty turns the missing value into an empty string.
                callFromData[WAREHOUSEGUID] = DatabaseHandler(appContext).getDetails()?.realmID.orEmpty()
                callFromData[REALMID] = DocServiceConstants.selectedRealmId
                callFromData[WAREHOUSEDEVICEGUID] = DatabaseHandler(appContext).getDetails()?.deviceGUID.orEmpty()
                callFromData[PSEUDONYMUSERID] = DocServiceConstants.pseudonymUserId
                callFromData[ASSETID] = "YOUR_ASSET_ID"
            }
            AnalyticsHelper.trackEvent(
                eventName,
                callFromData,
                mutableMapOf()
            )
        } catch (e: Exception) {
            APMLogger.getInstance().reportException(null, e)
        }
    }


}
