/*
 * Assembles JSON request bodies for the identity service from device data and cached ids.
 * getRegisterParams gathers the hardware ref, its function name, the channel, the client version,
 * the OS release and the device model. getResolveParams adds the fingerprint, itag and assigned
 * date read from IDCache. The register and update payloads add a "properties" object holding the
 * Android ID when one is available, while the resolve payload carries none. buildPayloadForService
 * picks the register or update payload by service name.
 */
package com.intuit.mobile.identity.remote;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.intuit.mobile.identity.cache.IDCache;
import com.intuit.mobile.identity.generator.IDGenerator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

    public static final String DIS_SERVICE_DEVICE_PROPERTY_ANDROID_ID_KEY="android_id";
    public static final String DIS_SERVICE_JSON_HARDWAREREF_KEY= "hardwareRef";
    public static final String DIS_SERVICE_JSON_HARDWAREREFFUNCTION_KEY= "hardwareRefFunction";
    public static final String DIS_SERVICE_JSON_CHANNEL_KEY= "channel";
    public static final String DIS_SERVICE_JSON_OSVERSION_KEY= "osVersion";
    public static final String DIS_SERVICE_JSON_DEVICEMODEL_KEY= "deviceModel";
    public static final String DIS_SERVICE_JSON_VERSION_KEY= "version";
    public static final String DIS_SERVICE_JSON_FINGERPRINT_KEY= "fingerprint";
    public static final String DIS_SERVICE_JSON_ITAG_KEY= "itag";
    public static final String DIS_SERVICE_JSON_ASSIGNEDDATE_KEY= "assignedDate";
    public static final String DIS_SERVICE_JSON_PROPERTIES_KEY= "properties";

    public static final int DIS_SERVICE_ITAG_LENGTH = 32;
    public static final int DIS_SERVICE_FINGERPRINT_LENGTH = 64;

    private static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Holds only the Android ID; when that is null the map is empty and the payload gets no
     * "properties" key.
     */
    private static Map<String,String> getProperties(Context context) {
        Map<String,String> proper = new HashMap<String, String>();
        String id = IDGenerator.getAndroidID(context);
        if (id != null) {
            proper.put(DIS_SERVICE_DEVICE_PROPERTY_ANDROID_ID_KEY, id);
        }
        return proper;
    }

    public static Map<String,String> getRegisterParams(Context context) {
        Map<String, String> urlParamsMap = new HashMap<String, String>();

        // getHardwareRef may compute a new hash and always writes it to shared preferences, so
        // building a payload has that side effect.
        urlParamsMap.put(DIS_SERVICE_JSON_HARDWAREREF_KEY, IDGenerator.getHardwareRef(context));
        urlParamsMap.put(DIS_SERVICE_JSON_HARDWAREREFFUNCTION_KEY, IDGenerator.getHardwareRefFunction());
        urlParamsMap.put(DIS_SERVICE_JSON_CHANNEL_KEY, "MOBILE_ANDROID");
        urlParamsMap.put(DIS_SERVICE_JSON_VERSION_KEY, "1.1");
        urlParamsMap.put(DIS_SERVICE_JSON_OSVERSION_KEY, getOSVersion());
        urlParamsMap.put(DIS_SERVICE_JSON_DEVICEMODEL_KEY, getDeviceModel());

        return urlParamsMap;
    }

    public static Map<String,String> getResolveParams( Context context ) {
        // Each call gets a new map from getRegisterParams, so adding the resolve keys never
        // touches another caller's map.
        Map<String, String> urlParamsMap = getRegisterParams(context);
        // These three values are read from IDCache rather than generated here, so they reflect
        // whatever an earlier step stored under these keys.
        urlParamsMap.put(DIS_SERVICE_JSON_FINGERPRINT_KEY, IDCache.init(context).getNonNullId("mdis_fingerprint"));
        urlParamsMap.put(DIS_SERVICE_JSON_ITAG_KEY, IDCache.init(context).getNonNullId("mdis_itag"));
        urlParamsMap.put(DIS_SERVICE_JSON_ASSIGNEDDATE_KEY,  IDCache.init(context).getNonNullId("mdis_assignedDate"));

        return urlParamsMap;
    }

    public static String buildRegisterPayload( Context context ) {
        Map<String, String> urlParamsMap = getRegisterParams(context);
        // The JSONObject is built from the map's string entries; the properties object, when
        // present, is added as a nested object.
        JSONObject jsonPayload = new JSONObject(urlParamsMap);

        try {
            Map<String, String> properties = getProperties(context);
            if (properties != null && !properties.isEmpty()) {
                JSONObject jsonProperties = new JSONObject(properties);
                jsonPayload.put(DIS_SERVICE_JSON_PROPERTIES_KEY, jsonProperties);
            }
        }catch(JSONException exp){
            // On a JSONException the payload is still returned, just without properties.
            Log.e("DIS-CLIENT", exp.getLocalizedMessage());

        }

        return jsonPayload.toString();
    }

    /**
     * Build the update payload: the resolve parameters plus the device properties
     * @param context
     * @return the JSON payload
     */
    public static String buildUpdatePayload(Context context){
        // Update sends the resolve fields plus properties, so it also depends on the cached
        // fingerprint, itag and assigned date.
        Map<String, String> urlParamsMap = getResolveParams(context);
        JSONObject jsonPayload = new JSONObject(urlParamsMap);

        try {
            Map<String, String> properties = getProperties(context);
            if (properties != null && !properties.isEmpty()) {
                JSONObject jsonProperties = new JSONObject(properties);
                jsonPayload.put(DIS_SERVICE_JSON_PROPERTIES_KEY, jsonProperties);
            }
        }catch(JSONException exp){
            Log.e("DIS-CLIENT", exp.getLocalizedMessage());

        }

        return jsonPayload.toString();
    }

    public static String buildResolvePayload( Context context ) {
        Map<String, String> urlParamsMap = getResolveParams(context);
        JSONObject jsonPayload = new JSONObject(urlParamsMap);
        return jsonPayload.toString();
    }

    /**
     * Build the payload for the service being called
     * @param context
     * @param service The service being called
     * @return The JSON payload corresponding to the service or null if none found
     */
    public static String buildPayloadForService(Context context, String service){
        String payload = null;

        // Comparing from the constant side means a null service returns null instead of throwing.
        // For example, "update" builds the update payload and "register" builds the register
        // payload. Any other name returns null, since buildResolvePayload is not reachable from
        // here.
        if (RemoteService.REGISTER.equals(service))
            payload = buildRegisterPayload(context);
        else if (RemoteService.UPDATE.equals(service))
            payload = buildUpdatePayload(context);

        return payload;
    }
}
