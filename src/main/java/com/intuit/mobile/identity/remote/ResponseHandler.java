package com.intuit.mobile.identity.remote;

import android.util.Log;

import com.intuit.mobile.identity.broker.IDBroker;
import com.intuit.mobile.identity.cache.IDCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the identity service's JSON reply into cached IDs, falling back to locally generated
 * temporary IDs, then stamps the date and persists the cache.
 */
public class ResponseHandler {

  public static final String DIS_SERVICE_JSON_VERSION_KEY = "version";
  public static final String DIS_SERVICE_JSON_RESULT_KEY = "result";
  public static final String DIS_SERVICE_JSON_SOURCE_KEY = "source";
  public static final String DIS_SERVICE_JSON_CHANNEL_KEY = "channel";
  public static final String DIS_SERVICE_JSON_OSVERSION_KEY = "osVersion";
  public static final String DIS_SERVICE_JSON_DEVICEMODEL_KEY = "deviceModel";
  public static final String DIS_SERVICE_JSON_HARDWAREID_KEY = "hardwareRef";
  public static final String DIS_SERVICE_JSON_HARDWAREREFFUNCTION_KEY = "hardwareRefFunction";
  public static final String DIS_SERVICE_JSON_VENDORID_KEY = "vendorId";
  public static final String DIS_SERVICE_JSON_ADVERTISERID_KEY = "advertiserId";
  public static final String DIS_SERVICE_JSON_FINGERPRINT_KEY = "fingerprint";
  public static final String DIS_SERVICE_JSON_ITAG_KEY = "itag";
  public static final String DIS_SERVICE_JSON_PROPERTIES_KEY = "properties";
  public static final String DIS_SERVICE_JSON_ASSIGNEDDATE_KEY = "assignedDate";
  public static final String DIS_SERVICE_JSON_ERROR_KEY = "error";
  public static final String DIS_SERVICE_JSON_CODE_KEY = "code";
  public static final String DIS_SERVICE_JSON_DESCRIPTION_KEY = "description";
  public static final String DIS_SERVICE_JSON_CATEGORY_KEY = "category";

  public static void handleResponse(JSONObject json) {
    boolean error = false;

    //====================================================================================================================================
    //STEP 1: Determine whether there were any errors returned in the JSON payload of the service.
    //====================================================================================================================================

    //Check for Internal/Framework Error First

    if (json == null) {
      error = true;
      Log.e("DIS-CLIENT", "Request to service failed with unknown error.");
    } else {
      try {
        //Check for Service Error; a missing result is not treated as an error
        if (json.has(DIS_SERVICE_JSON_RESULT_KEY) && !json.getString(DIS_SERVICE_JSON_RESULT_KEY).equalsIgnoreCase("SUCCESS")) {
          error = true;
          Log.e("DIS-CLIENT", json.getString(DIS_SERVICE_JSON_ERROR_KEY));
        }
      } catch (Exception je) {
        error = true;
        Log.e("DIS-CLIENT", je.getLocalizedMessage());
      }
    }

    //====================================================================================================================================
    //STEP 2: If we have a successful response from the service with valid IDs, then cache them.
    //====================================================================================================================================

    if (!error) //Response was successful
    {
      try {
        // A missing fingerprint or itag throws JSONException and switches to step 3. If the itag
        // alone is missing, the new fingerprint is already cached by then, and step 3 keeps it
        // because both IDs are checked there.
        IDCache.sharedInstance().setId("mdis_fingerprint", json.getString(DIS_SERVICE_JSON_FINGERPRINT_KEY));
        IDCache.sharedInstance().setId("mdis_itag", json.getString(DIS_SERVICE_JSON_ITAG_KEY));
        // Marks the cached IDs as server-issued. Step 3 overwrites this with TRUE on any failure.
        IDCache.sharedInstance().setId("mdis_temp", "FALSE");
      } catch (JSONException je) {
        Log.e("DIS-CLIENT", je.getLocalizedMessage());
        error = true;
      }
    }

    //====================================================================================================================================
    //STEP 3: No identifiers available from server.  We will generate new temporary ones and cache them.
    //====================================================================================================================================

    if (error) {
      //Make sure we have both a fingerprint and an itag
      String fingerprint = IDCache.sharedInstance().getId("mdis_fingerprint");
      String itag = IDCache.sharedInstance().getId("mdis_itag");

      // New IDs are generated only when either one is null or empty. Otherwise the previously
      // cached pair is kept, but it is still flagged as temporary below.
      if ((fingerprint == null) || (fingerprint.length() == 0) || (itag == null) || (itag.length() == 0)) {
        //One or all of our IDs are missing.  Generate them.
        Log.i("DIS-CLIENT", "Fingerprint or itag is empty.  Will generate new temporary IDs");
        IDBroker.sharedInstance().generateLocalIds();
      }

      //Ensure temp ID marker is set
      IDCache.sharedInstance().setId("mdis_temp", "TRUE");
    }

    //====================================================================================================================================
    //STEP 4: Regardless of error or success case, save assigned date and push cache data to disk
    //====================================================================================================================================

    //Set the datestamp to now
    IDCache.sharedInstance().setId("mdis_assignedDate", IDBroker.getCurrentTimeAsISO8601());

    //Save the data to disk
    try {
      // A failed persist is only logged. The in-memory cache still holds the values set above.
      IDCache.sharedInstance().persist();
    } catch (Exception cacheError) {
      Log.e("DIS-CLIENT", cacheError.getLocalizedMessage());
    }
  }
}
