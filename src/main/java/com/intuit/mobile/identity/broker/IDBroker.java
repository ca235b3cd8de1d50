package com.intuit.mobile.identity.broker;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.intuit.mobile.identity.DeviceIdentityClientCallback;
import com.intuit.mobile.identity.cache.IDCache;
import com.intuit.mobile.identity.generator.IDGenerator;
import com.intuit.mobile.identity.remote.RemoteService;
import com.intuit.mobile.identity.remote.RemoteServiceCallback;
import com.intuit.mobile.identity.remote.RequestBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Decides whether an ID comes from the cache, from a remote register or update call, or from local
 * generation. All of its state except the context is static and shared.
 */
public class IDBroker
{

    /**
     * Seconds. Kept as a string because it is the fallback value for the resource lookup, which is
     * parsed with Integer.valueOf.
     */
    private static final String DEFAULT_MIN_KEEP_TEMP_IDS_SECONDS = "300";

    private static IDCache sharedIDCacheInstance;
    private static RemoteService remoteService;
    private static IDBroker sharedInstance;
    private static Integer minKeepTempIDsSeconds;
    private Context context;

    /**
     * Object used to sync methods across threads.
     */
    public static Object syncToken = new Object();

    protected IDBroker(Context context, RemoteService remoteService)
    {
        this.context = context;

        IDBroker.remoteService = remoteService;

        IDBroker.sharedIDCacheInstance = IDCache.init(context);

        // Only the first construction reads the resource. A value set earlier through
        // setMinTimeToKeepTempIDs is kept. A non-numeric resource throws NumberFormatException
        // here.
        if (minKeepTempIDsSeconds == null)
        {
            // override the default min time to keep tmp ids as defined within the app's string resources
            String configItem = "dis_min_keep_temp_ids_seconds";
            minKeepTempIDsSeconds = Integer.valueOf(getStringFromContextOrDefault(this.context, configItem, DEFAULT_MIN_KEEP_TEMP_IDS_SECONDS));
        }
    }

    public static IDBroker init(Context context,
                                RemoteService remoteService)
    {
        // Only the first call builds the broker. The context and remoteService passed on later
        // calls are ignored.
        synchronized (IDBroker.class)
        {
            if (sharedInstance == null)
            {
                sharedInstance = new IDBroker(context, remoteService);
            }
        }

        return sharedInstance;
    }

    public static IDBroker sharedInstance()
    {
        return sharedInstance;
    }

    private RemoteService getRemoteService()
    {
        if (remoteService == null)
            Log.e("DIS-CLIENT", "Remote service not initialized for IDBroker.");

        return remoteService;
    }

    public void setMinTimeToKeepTempIDs(int seconds)
    {
        minKeepTempIDsSeconds = seconds;
    }

    /**
     * convenience method which wraps getID() to retrieve the current mfpID
     * @param callback receives the ID
     */
    public void getFingerprintAndCallback(DeviceIdentityClientCallback callback)
    {
        // The length must match the cached value exactly, otherwise getID treats the ID as not
        // cached.
        this.getID("mdis_fingerprint", RequestBuilder.DIS_SERVICE_FINGERPRINT_LENGTH, callback);
    }

    /**
     * convenience method which wraps getID() to retrieve the current itag
     * @param callback receives the ID
     */
    public void getItagAndCallback(DeviceIdentityClientCallback callback)
    {
        this.getID("mdis_itag", RequestBuilder.DIS_SERVICE_ITAG_LENGTH, callback);
    }

    /**
     * convenience method which wraps getID() to retrieve the current mfpID synchronously
     */
    public String getFingerprintBlocking()
    {
        return this.getID("mdis_fingerprint", RequestBuilder.DIS_SERVICE_FINGERPRINT_LENGTH, null);
    }

    /**
     * convenience method which wraps getID() to retrieve the current itag synchronously
     */
    public String getItagBlocking()
    {
        return this.getID("mdis_itag", RequestBuilder.DIS_SERVICE_ITAG_LENGTH, null);
    }


    /**
     * used internally to retrieve the requested ID from the cache
     *
     * @param key                (Required) the attribute name for which to return the value
     * @param length             (Required) the length of the ID being retrieved
     * @param diCallback         (Optional) a callback, if callback isNull, return synchronously
     * @return                   (Optional) the requested ID if no callback is provided, otherwise null
     */
    private String getID(String key, int length, DeviceIdentityClientCallback diCallback)
    {
        // Order matters: the decision to update clears the cached value, so a due update always
        // calls the service even when a valid ID is cached.
        String cachedItem = sharedIDCacheInstance.getId(key);

        boolean useUpdate = _shouldAttemptUpdate();
        if(useUpdate)
        {
            // we need id's to do update - if we have id's use update otherwise perform a register

            String mfp = sharedIDCacheInstance.getId("mdis_fingerprint");
            String itag = sharedIDCacheInstance.getId("mdis_itag");
            // An update needs both IDs. Without them a register call is made instead.
            if(mfp == null || mfp.length() == 0 || itag == null ||itag.length() == 0)
            {
                Log.i("DIS-CLIENT", "Fingerprint or itag is empty.  Will call register instead of update");
                useUpdate = false;
            }
            else
            {
                // we have an mfp and an itag, so the response update from the service will be handled correctly
                useUpdate = true;
            }

            // the cached value is ignored so that the service is always called
            cachedItem = null;
        }

        // is value cached
        if (cachedItem != null && cachedItem.length() == length)
        {
            // need to return value
            if (diCallback != null)
            {
                // return value to callback
                diCallback.onSuccess(cachedItem);
            }
        }
        else
        {

            // value is not cached and it needs to be retrieved
            if (useUpdate)
            {
                this.callService(RemoteService.UPDATE, diCallback, key);
            }
            else
            {
                // going to register / generate may fail if service not up - generate local is default
                this.generateLocalIds();
                // Local IDs are written before registering, so the cache holds usable values even
                // if the register call fails or times out.
                this.callService(RemoteService.REGISTER, diCallback, key);
            }
        }

        // With a callback this always returns null. The callback runs only on a cache hit or when
        // the service call succeeds.
        if (diCallback != null)
        {
            // return nothing as we will have called the callback with the result
            return null;
        }
        else
        {
            //return new value or reuse value from cache
            String returnValue = sharedIDCacheInstance.getId(key);

            // A shorter value counts as missing; for example, a 20-character itag gives "". A
            // longer value is returned unchanged.
            if(returnValue == null || returnValue.length() < length)
            {
                Log.e("DIS-CLIENT", "Could not retrieve ID: " + key);
                returnValue = "";
            }

            return returnValue;
        }
    }


    /**
     * Synchronized, so only one service call runs at a time on the broker. Any exception,
     * including an interrupt during the wait, ends in local ID generation when no IDs are cached.
     */
    public synchronized void callService(final String serviceName, final DeviceIdentityClientCallback diCallback, final String idKey)
    {
        try
        {
            Log.d("DIS-CLIENT", serviceName + " called");

            // POST payload to service endpoint
            getRemoteService()
                    .postToServiceEndpoint(
                            serviceName,
                            RequestBuilder.buildPayloadForService(context,
                                    serviceName),
                            new RemoteServiceCallback()
                            {
                                @Override
                                public void onSuccess(JSONObject jsonObject)
                                {
                                    // The caller receives the value read back from the cache, not
                                    // the content of jsonObject.
                                    if (diCallback != null)
                                    {
                                        Log.d("DIS-CLIENT", serviceName + " returned");

                                        // return value to caller
                                        diCallback.onSuccess(sharedIDCacheInstance
                                                .getId(idKey));
                                    }
                                }

                            }
                    );

            // if we are using a callback don't block
            if (diCallback == null)
            {
                // wait for the service response or the service timeout
                synchronized (IDBroker.syncToken)
                {
                    // A timeout of 30 gives a 30000 ms wait. A timeout of 0 gives wait(0), which
                    // waits until notified with no time limit.
                    IDBroker.syncToken.wait(getRemoteService()
                            .getMaxServiceTimeoutSeconds() * 1000);

                }

                // Also logged when the wait ends by timing out, so this line does not prove that a
                // response arrived.
                Log.d("DIS-CLIENT", serviceName + " returned");
            }
        }
        catch (Exception e)
        {
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();
            Log.e("DIS-CLIENT", String.valueOf(e.getLocalizedMessage()));
            // if the service call fails and no ids are cached, fall back to locally generated ids
            String mfp = sharedIDCacheInstance.getId("mdis_fingerprint");
            String itag = sharedIDCacheInstance.getId("mdis_itag");
            if (mfp == null || mfp.length() == 0 || itag == null || itag.length() == 0)
                generateLocalIds();
            if (diCallback != null)
                diCallback.onSuccess(sharedIDCacheInstance.getId(idKey));
        }
    }

    public String generateLocalFingerprint()
    {
        Log.i("DIS-CLIENT", "Generating temporary local Fingerprint.");

        return IDGenerator.generateFingerprint(context);
    }

    public String generateLocalItag()
    {
        Log.i("DIS-CLIENT", "Generating temporary local Itag.");

        return IDGenerator.generateItag();
    }

    /**
     * Overwrites both IDs and stamps them. mdis_temp is what clientIdsAreTemp reads, and
     * mdis_assignedDate feeds the keep-time check in _shouldAttemptUpdate. Always returns true.
     */
    public boolean generateLocalIds()
    {
        Log.i("DIS-CLIENT", "Generating temporary local IDs.");

        // cache temp ids as defaults
        sharedIDCacheInstance.setId("mdis_fingerprint",
                generateLocalFingerprint());
        sharedIDCacheInstance.setId("mdis_itag", generateLocalItag());
        sharedIDCacheInstance.setId("mdis_assignedDate",
                getCurrentTimeAsISO8601());
        sharedIDCacheInstance.setId("mdis_temp", "TRUE");

        sharedIDCacheInstance.persist();

        return true;
    }

    /**
     * Uses the default time zone, with the offset written without a colon, such as +0100.
     * getDateFromISO8601Format parses the same pattern, so the two stay compatible.
     */
    public static String getCurrentTimeAsISO8601()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US);
        return dateFormat.format(new Date());
    }

    /**
     * Returns null on a parse failure, and _shouldAttemptUpdate then treats the IDs as due for an
     * update.
     */
    protected Date getDateFromISO8601Format(String isoDateTime)
    {
        DateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US);

        try
        {
            return dateFormat.parse(isoDateTime);
        }
        catch (ParseException e)
        {
            Log.e("DIS-CLIENT", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Requires init to have run, since it reads the static cache. A missing flag means not temp,
     * and the comparison ignores case.
     */
    public static boolean clientIdsAreTemp()
    {
        String assigned = sharedIDCacheInstance.getId("mdis_temp");

        if (assigned != null)
            return assigned.equalsIgnoreCase("TRUE");
        else
            return false;
    }

    /**
     * Fetches the string value represented by a given resource name from
     * the app's string resources.
     *
     * @param context      The android application context.
     * @param resourceName The raw name of the desired resource.
     * @param defaultValue The default value to return in the event the specified resource name cannot be
     *                     found.
     * @return The String value of the given resource.
     */
    public static String getStringFromContextOrDefault(Context context,
                                                       String resourceName, String defaultValue)
    {
        try
        {
            Resources r = context.getResources();
            int id = r.getIdentifier(resourceName, "string",
                    context.getPackageName());
            String value = context.getString(id);

            if (value != null)
                return value;
            else
                return defaultValue;
        }
        catch (Resources.NotFoundException e)
        {
            return defaultValue;
        }
    }

    private boolean _haveInternetAccess()
    {
        boolean answer = false;

        // without permission android.permission.ACCESS_NETWORK_STATE, throws exception
        try
        {
            // Without the network-state permission this throws SecurityException. The method then
            // reports access, so the update attempt itself becomes the test.
            ConnectivityManager cm = (ConnectivityManager) this.context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ani = cm.getActiveNetworkInfo();
            answer = ani != null && ani.isConnectedOrConnecting();
        }
        catch (SecurityException se)
        {
            // we can't get access so we just have to try to detect availability through the update service call
            answer = true;
            Log.e("DIS-CLIENT", se.getLocalizedMessage());
        }
        return answer;
    }

    /**
     * Checks run in a fixed order: no network means no update; a cache request means update;
     * non-temp IDs mean no update; temp IDs without a parseable date mean update; otherwise update
     * only once the IDs are old enough.
     */
    private boolean _shouldAttemptUpdate()
    {
        // no update is attempted while the network is not accessible
        if( !this._haveInternetAccess()) return false;

        // the cache may request an update
        if (sharedIDCacheInstance.needUpdate()) return true;

        // if not temp no need to update
        if (clientIdsAreTemp() == false) return false;

        Log.d("DIS-CLIENT", "Device contains temp tags.");

        String dateCreated = sharedIDCacheInstance.getId("mdis_assignedDate");
        if (dateCreated == null || dateCreated.length() == 0)
        {
            // if we are temp without a date and we have internet access - we should definitely update this device
            return true;
        }

        Date dateAssigned = getDateFromISO8601Format(dateCreated);
        if (dateAssigned == null)
        {
            // if we are temp without a date and we have internet access - we should definitely update this device
            return true;
        }

        long currentTime = System.currentTimeMillis();
        long createdTime = dateAssigned.getTime();

        // With 300 seconds the limit is 300000 ms, so IDs 120 s old are kept. The 1000L keeps the
        // product in long arithmetic and avoids int overflow for large settings.
        if (currentTime - createdTime < minKeepTempIDsSeconds * 1000L)
        {
            // if the current time minus the time the ids were created is
            // less than waiting time, then don't update the ids.
            Log.d("DIS-CLIENT", "Not time to replace temp tags.");

            return false;
        }

        // should attempt update
        return true;
    }
}
