/*
 * Turns an app-shell error into JSON with Gson and sends it as an in-process broadcast.
 */
package com.intuit.intuitappshelllib.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.intuitappshelllib.Logger;

public class ErrorHandler {
	private static final String TAG = "ErrorHandler";
    /**
     * Action of the sent intent; a receiver must filter on this string and read the JSON from the
     * KEY_ERROR_INFO extra.
     */
    public static final String ERROR_INTENT_FILTER = "com.intuit.intuitappshelllib.error";
	public static final String KEY_ERROR_INFO = "KEY_ERROR_INFO";

	/**
	 * @param appShellError App Shell error object
	 * @param context application context
	 */
	public static void notify(final AppShellError appShellError, final Context context) {

		// LocalBroadcastManager delivers only within this app's process, so other apps never
		// receive the error.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
		Intent errorIntent = new Intent(ERROR_INTENT_FILTER);
		Gson gson = new Gson();
		final String jsonMessage = gson.toJson(appShellError);
		Logger.logDebug(TAG, "notify : json message :" + jsonMessage);
		errorIntent.putExtra(KEY_ERROR_INFO, jsonMessage);
		broadcastManager.sendBroadcast(errorIntent);
	}
}
