package com.intuit.mobile.identity.remote;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class RemoteService {
	public static final String DEFAULT_REMOTE_SERVICE_ADDRESS= "https://dis.service.example/deviceidentityservice/mobileidentity/";
	public static final String DEFAULT_MAX_SERVICE_TIMEOUT_SECONDS= "5";
	public static final String REGISTER = "register";
	public static final String UPDATE = "update";
	
	private static RemoteService sharedInstance;
	
	private Integer maxServiceTimeoutSeconds=null;
	
	private String serviceRootAddress;
	
	protected RemoteService(Context context,String serviceAddress) {
		this.serviceRootAddress = serviceAddress;
		
		//read in timeout
		if (maxServiceTimeoutSeconds == null){
			maxServiceTimeoutSeconds = Integer.valueOf(getStringFromContextOrDefault(context,"dis_max_service_timeout_seconds",DEFAULT_MAX_SERVICE_TIMEOUT_SECONDS));
		}
	}

	/**
	 * Returns the shared Instance of this class. You have to set the service address
	 * @param context Application context
	 * @param serviceAddress the service root address
	 * @return the shared instance
	 */
	public static RemoteService sharedInstance(Context context, String serviceAddress){
		synchronized (RemoteService.class) {
			if (sharedInstance == null) {
				sharedInstance = new RemoteService(context, serviceAddress);
			} 
		}
		return sharedInstance;
	}
	
	/**
	 * 
	 * @return the service root address
	 */
	public String getServiceRootAddress() {
    	return serviceRootAddress;
    }

	/**
	 * 
	 * @param serviceRootAddress the service root address to set
	 */
	public void setServiceRootAddress(String serviceRootAddress) {
    	this.serviceRootAddress = serviceRootAddress;
    }
	
	/**
	 * 
	 * @return the MaxServiceTimeoutSeconds
	 */
	public int getMaxServiceTimeoutSeconds() {
    	return maxServiceTimeoutSeconds;
    }
	
	/**
	 * 
	 * @param maxServiceTimeoutSeconds the MaxServiceTimeoutSeconds to set
	 */
	public void setMaxServiceTimeoutSeconds(int maxServiceTimeoutSeconds) {
    	this.maxServiceTimeoutSeconds = maxServiceTimeoutSeconds;
    }
    

    /**
     *
     * @param urlServiceExtension the extension to set after the service root address. e.g. register
     * @param requestPayload JSON payload to pass to the address
     * @param callback callback receiving the service response
     */
    public void postToServiceEndpoint(String urlServiceExtension, String requestPayload, RemoteServiceCallback callback) {

        try {
            String restUrl = this.serviceRootAddress + urlServiceExtension;
            PostTask task = new PostTask(restUrl, requestPayload, callback);
            task.execute();
        } catch (Exception e) {
            Log.e("DIS-CLIENT", e.getLocalizedMessage());
        }
    }
    
    /**
     * Retrieve a string from the context or return a default value
     * @param context Context;
     * @param resourceName key for the resource
     * @param defaultString the value to return if no string found for the resource name
     * @return the string found if the value is found in the context. Return the defaultString if not.
     */
    public static String getStringFromContextOrDefault(Context context,String resourceName, String defaultString){
        String result = defaultString;
        try {
        	String readResult = context.getString(context.getResources().getIdentifier(resourceName,"string",context.getPackageName()));
        	if (readResult != null)
        		result = readResult;
        }
        catch (Resources.NotFoundException e){
        	// do nothing
        }
        return result;
    }
}
