package com.intuit.mobile.identity;

import android.content.Context;
import android.util.Log;

import com.intuit.mobile.identity.broker.IDBroker;
import com.intuit.mobile.identity.remote.RemoteService;

/**
 * Front end over RemoteService and IDBroker. Both are held in static fields, so every client
 * instance shares the same service and broker.
 */
public class DeviceIdentityClient
{

    private static DeviceIdentityClient sharedInstance = null;

    private static RemoteService remoteService;
    private static IDBroker idBrokerSharedInstance;

    public static final String DIS_CLIENT_CHANNEL = "MOBILE_ANDROID";
    public static final String DIS_CLIENT_VERSION = "1.1";

    /**
     * IDBroker.init keeps the first broker it builds, so later constructions do not give the
     * broker a new remote service.
     */
    protected DeviceIdentityClient(Context context, String serviceURLString)
    {
        remoteService = RemoteService.sharedInstance(context,
                serviceURLString);
        idBrokerSharedInstance = IDBroker.init(context,
                remoteService);
    }

    /**
     * The first call builds the client. Later calls keep it and only change the service URL, so a
     * different context passed later has no effect.
     */
    public static DeviceIdentityClient sharedInstance(Context context,
                                                      String serviceURLString)
    {
        if(sharedInstance == null) {
            sharedInstance = new DeviceIdentityClient(context, serviceURLString);
        }
        else
        {
            sharedInstance.setServiceAddress(serviceURLString);
        }

        return sharedInstance;
    }

    /**
     * Set the DIS server URL
     *
     * @param serviceURLString
     */
    public void setServiceAddress(String serviceURLString)
    {
        if (remoteService == null)
        {
            Log.e("DIS-CLIENT", "Remote Service is not initialized.");
        }
        else
        {
            remoteService.setServiceRootAddress(serviceURLString);
        }
    }

    /**
     * Sets the timeout for service calls to N seconds.  Values must be between 0 and 300 seconds.
     *
     * @param timeoutSeconds
     */
    public void setServiceClientTimeout(int timeoutSeconds)
    {
        if (remoteService == null)
        {
            Log.e("DIS-CLIENT", "Remote Service is not initialized.");
        }
        else
        {

            // Values such as -1 or 301 are only logged, and the previous timeout stays in force.
            // Both 0 and 300 are accepted.
            if (timeoutSeconds < 0 || timeoutSeconds > 300)
            {
                Log.e("DIS-CLIENT", "setServiceTimeout must be called with value between 0-300");
            }
            else
            {
                remoteService
                        .setMaxServiceTimeoutSeconds(timeoutSeconds);
            }
        }
    }

    /**
     * Set the min amount of time to keep temporary device IDs from generation
     * in seconds. The default is 300 seconds.
     *
     * @param timeoutSeconds
     */
    public void setDISMinUpdateInterval(int timeoutSeconds)
    {
        // There is no range check here. Any int reaches the broker unchanged.
        if (idBrokerSharedInstance == null)
        {
            Log.e("DIS-CLIENT", "IDBroker Service is not initialized.");
        }
        else
        {
            idBrokerSharedInstance
                    .setMinTimeToKeepTempIDs(timeoutSeconds);
        }
    }

    /**
     * Get the device tag synchronously.  Call will block while waiting for service call to complete
     * or timeout.
     *
     * @return the device tag, or null if the broker is not initialized.
     */
    public String getDeviceTag()
    {
        String tag = null;
        if (idBrokerSharedInstance == null)
        {
            Log.e("DIS-CLIENT", "IDBroker Service is not initialized.");
        }
        else
        {
            // Blocks the calling thread for up to the service timeout, so this should not run on
            // the Android main thread.
            tag = idBrokerSharedInstance.getItagBlocking();
        }

        // Null only when the broker is missing. When the broker cannot obtain an ID it returns an
        // empty string instead.
        return tag;
    }

    /**
     * Get the device tag asynchronously.  Use the DeviceIdentityClientCallback to get the result
     * when the call completes.  There is no onFailure for this method.
     *
     * @param diCallback Callback method, must conform to DeviceIdentityClientCallback protocol.
     */
    public void getDeviceTagNonBlocking(
            DeviceIdentityClientCallback diCallback)
    {
        // In both failure branches the callback is never invoked. The problem is only logged.
        if (diCallback == null)
        {
            Log.e("DIS-CLIENT", "Called getDeviceTagNonBlocking with NULL DeviceIdenityClientCallback");
        }
        else if (idBrokerSharedInstance == null)
        {
            Log.e("DIS-CLIENT", "IDBroker Service is not initialized.");
        }
        else
        {
            idBrokerSharedInstance.getItagAndCallback(diCallback);
        }
    }

    /**
     * Returns true if IDs are generated locally.
     *
     * @return returns true if IDs are generated locally.
     */
    public boolean isDeviceTagTemp()
    {
        // Reads the broker's static cache, so the broker must have been initialised before this is
        // called.
        return IDBroker.clientIdsAreTemp();
    }
}
