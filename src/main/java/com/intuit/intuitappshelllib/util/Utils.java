/*
 * Static helpers for the app shell: hydration and status-check requests built on
 * NetworkEngineTask, cookie persistence into the WebView cookie store, and small device, locale,
 * user-agent and JSON helpers. doHydrationUsingURLConnection turns a GET result into a
 * HydrationResponse through getHydrationResponse, and saveCookies can then write that response's
 * cookies under its base URL. Several helpers read the application context from the ConfigManager
 * singleton, so that singleton must be set up before they run. Android version checks choose
 * between older and newer platform APIs for cookies and battery level.
 */
package com.intuit.intuitappshelllib.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.intuit.appshellwidgetinterface.Analytics.ECS;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.extensionaction.ActionsHandled;
import com.intuit.intuitappshelllib.extensionaction.BridgedExtensionActionManager;
import com.intuit.intuitappshelllib.extensionaction.EmbeddedAppInfo;
import com.intuit.intuitappshelllib.hydration.HydrationResponse;
import com.intuit.logging.exception.ILException;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Utility Methods Class
 */
public class Utils {

    private static final String TAG = "AppshellUtils";
    /**
     * Captures everything before the two-digit Chrome major version, the version itself, and
     * everything from the dot that follows it; only replaceUserAgentStringForTesting uses it.
     */
    private static final Pattern chromeUserAgentPattern = Pattern.compile("(.*Chrome/)(\\d\\d)(\\..*)");

    /**
     * API to do the hydration using URL connection
     *
     * @param url               url to be invoked
     * @param completionHandler callback
     * @param headers           headers to be sent in the request
     */
    public static void doHydrationUsingURLConnection(String url, Map<String, String> headers, ICompletionCallback completionHandler) {
        // Synchronous failures, such as a malformed URL, are reported through onFailure at once;
        // network outcomes arrive later through the anonymous callback on the main thread.
        try {
            URL urlObj = new URL(url);
            NetworkEngineTask networkEngineTask = new NetworkEngineTask(new ICompletionCallback<NetworkEngineTask.Result>() {
                @Override
                public void onSuccess(final NetworkEngineTask.Result result) {
                    // A GET that completes but carries no Set-Cookie header yields null here and
                    // is reported as a failure, so callers only receive responses that have
                    // cookies.
                    HydrationResponse hydrationResponse = getHydrationResponse(result);
                    if (hydrationResponse == null) {
                        completionHandler.onFailure(new AppShellError("com.intuit.IntuitShell.hydration",
                                AppShellErrorCodes.HydrationErrorCode.Internal.getValue(), "No response from hydration service: " + "" + urlObj));
                    } else {
                        completionHandler.onSuccess(hydrationResponse);
                    }
                }

                @Override
                public void onFailure(final AppShellError error) {
                    // The network error is wrapped in a hydration error and kept as mCausedBy, so
                    // the original cause stays available to the caller.
                    AppShellError hydrationError = new AppShellError("com.intuit.IntuitShell.hydration",
                            AppShellErrorCodes.HydrationErrorCode.Internal.getValue(), "Failed to do hydration using url connection: " + "" + url);
                    hydrationError.mCausedBy = error;
                    completionHandler.onFailure(hydrationError);
                }
            }, urlObj);
            // execute wraps the headers map, which may be null, into the one-element array that
            // doInBackground reads.
            networkEngineTask.execute(headers);
        } catch (Exception e) {
            AppShellError hydrationError = new AppShellError("com.intuit.IntuitShell.hydration",
                    AppShellErrorCodes.HydrationErrorCode.Internal.getValue(), "Exception occurred during hydration request: " + e.getMessage());
            completionHandler.onFailure(hydrationError);
        }
    }

    /**
     * Get the hydration response
     *
     * @param result Result
     */
    @Nullable
    private static HydrationResponse getHydrationResponse(NetworkEngineTask.Result result) {
        // Scans every response header by case-insensitive name: the first value of the base-URL
        // header becomes baseUrl unless it is empty, and the whole Set-Cookie list becomes
        // cookies. The status code is copied only when cookies were found; otherwise null signals
        // failure.
        HydrationResponse response = new HydrationResponse();
        Set<Map.Entry<String, List<String>>> entrySet = result.mResponseHeaders.entrySet();
        //Print key-value pairs from response headers
        for (Map.Entry<String, List<String>> entry : entrySet) {
            Logger.logDebug("Response Headers", "Key : " + entry.getKey() + " ,Value : " + entry.getValue());
            if ("QBO-Base-Url".equalsIgnoreCase(entry.getKey())) {
                if (entry.getValue().size() > 0) {
                    String baseUrl = entry.getValue().get(0);
                    if (!TextUtils.isEmpty(baseUrl)) {
                        response.baseUrl = baseUrl;
                    }
                }
            } else if ("Set-Cookie".equalsIgnoreCase(entry.getKey())) {
                response.cookies = entry.getValue();
            }
        }
        if (response.cookies == null) {
            return null;
        } else {
            response.responseCode = result.mResponseCode;
            return response;
        }
    }

    /**
     * Reports only the status code of a GET to the caller, whatever that code is; exception
     * results and synchronous errors go to onFailure with a network-request error code.
     */
    public static void checkForHttpStatus(String url, Map<String, String> headers, ICompletionCallback completionCallback) {
        try {
            URL urlObj = new URL(url);
            NetworkEngineTask networkEngineTask = new NetworkEngineTask(new ICompletionCallback<NetworkEngineTask.Result>() {
                @Override
                public void onSuccess(NetworkEngineTask.Result result) {
                    completionCallback.onSuccess(result.mResponseCode);
                }

                @Override
                public void onFailure(final AppShellError error) {
                    completionCallback.onFailure(error);
                }
            }, urlObj);
            networkEngineTask.execute(headers);
        } catch (Exception e) {
            AppShellError appShellError =
                              new AppShellError("com.intuit.IntuitShell.shell", AppShellErrorCodes.AppShellErrorCode.NetworkRequestError.getValue(), "Exception during check for http status on: " + url);
            completionCallback.onFailure(appShellError);
        }
    }

    public static boolean isErrorCode(int code) {
        // True for 400 through 404 and for 500 through 599, so 403 and 503 count as errors while
        // 405 and 429 do not.
        return isValueBetween(code, 404, 400) || isValueBetween(code, 599, 500);
    }

    /**
     * Inclusive at both ends; the argument order is value, upper limit, lower limit.
     */
    private static boolean isValueBetween(int value, int rightLimit, int leftLimit) {
        return value >= leftLimit && value <= rightLimit;
    }

    public static String getJsonString(Object object) {
        // A new default Gson is created on each call, so null fields are left out of the output
        // and no custom type adapters apply.
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * Helper method to determine the API level on which the device is running
     *
     * @return true if running on KitKat 4.4.4 or a later OS level, false otherwise
     */
    public static boolean isPromiseSupportedByOS() {
        // API 19 counts only when the release string is exactly 4.4.4, so 4.4.2 returns false; any
        // API level above 19 returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                return Build.VERSION.RELEASE.equals("4.4.4");
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts underscore-separated locales to hyphenated ones, e.g. en_US becomes en-US; null and
     * empty inputs come back unchanged.
     */
    public static String toL10FormatLocale(String locale) {
        if (locale == null || locale.isEmpty()) {
            return locale;
        }
        return locale.replace('_', '-');
    }

    /**
     * Replaces the Chrome version in the input {@code userAgent} with the given
     * {@code replacement}.  Example usage:
     * {@code replaceUserAgentStringForTesting(defaultUserAgent, "54")}
     *
     * @param userAgent User agent
     * @param replacement The Chrome version to insert
     * @return User agent string
     */
    public static String replaceUserAgentStringForTesting(String userAgent, String replacement) {
        // The greedy pattern spans the whole string, so there is at most one match: "...
        // Chrome/53.0.2785 Mobile" with "54" becomes "... Chrome/54.0.2785 Mobile", and a user
        // agent without a two-digit Chrome version comes back as it was.
        Matcher m = chromeUserAgentPattern.matcher(userAgent);
        while (m.find()) {
            userAgent = m.group(1) + replacement + m.group(3);
        }
        return userAgent;
    }

    private static CookieManager getCookieManager() {
        // From API 21 (lollipop) CookieSyncManager deprecated
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(ConfigManager.getInstance().getAppContext());
        }

        return CookieManager.getInstance();
    }

    public static void saveCookies(HydrationResponse hydrationResponse) {
        CookieManager cookieManager = getCookieManager();

        // Each cookie string is stored under the response's base URL; cookies must be non-null,
        // which every response built by getHydrationResponse guarantees. A null response or base
        // URL only logs an error.
        if ((hydrationResponse != null) && (hydrationResponse.baseUrl != null)) {
            for(String cookie : hydrationResponse.cookies) {
                cookieManager.setCookie(hydrationResponse.baseUrl, cookie);
            }
            Logger.logDebug(TAG, "onSuccess: Cookie string: " + hydrationResponse.cookies);
        } else {
            Logger.logError(TAG, "onFailure: Failed to save cookies and baseURL is null");
        }

        // From API 21 (lollipop) CookieSyncManager deprecated
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    public static String nullSafeToString(Object object) {
        // Unlike String.valueOf, returns null rather than the text "null" for a null input.
        if (object == null) {
            return null;
        }
        return object.toString();
    }

    public static String loadJSONFromAsset(Context context, String filename) throws Exception {
        InputStream is = null;
        String json;
        try {
            is = context.getResources().getAssets().open(filename);
            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8; any failure while opening or reading is rethrown as an ILException that
            // carries the original cause.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            throw new ILException("json file could not be loaded: "+ ex.toString(), ex);
        } finally {
            try{
                if(is != null) {
                    is.close();
                }
            }catch (Exception e){
                throw e;
            }
        }
        return json;
    }

    public static int getBatteryPercentage(Context context) {

        // From API 21 the capacity property is read directly; earlier versions read the sticky
        // battery-changed broadcast, registering a null receiver so nothing stays registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, iFilter);

            int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

            // Level over scale as a percentage, truncated by the int cast: a level of 45 with a
            // scale of 50 gives 90.0 and returns 90.
            double batteryPct = (level / (double) scale) * 100.0;

            return (int) batteryPct;
        }
    }

    public static String getNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String networkState = "none";

        if (connectivityManager != null) {
            // Devices without a given radio return no info for that network type
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
            NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

            // Cellular wins over Wi-Fi when both are connected or connecting; when neither is, a
            // Wi-Fi state of UNKNOWN gives "unavailable", and anything else, including a missing
            // ConnectivityManager, leaves "none".
            if ((mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)) {
                networkState = "cellular";
            } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                networkState = "wifi";
            } else if (wifi == NetworkInfo.State.UNKNOWN) {
                networkState = "unavailable";
            }
        }

        return networkState;
    }

    public static String getNetworkOperatorName(Context context) {
        String networkCarrier = "unknown";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Falls back to "unknown" only when there is no TelephonyManager; otherwise whatever name
        // the manager reports is returned.
        if (telephonyManager != null) {
            networkCarrier = telephonyManager.getNetworkOperatorName();
        }

        return networkCarrier;
    }

    public static String getDeviceId(){
        String appDeviceId;
        // Any exception, such as one from a missing application context, yields the ECS no-value
        // placeholder instead of propagating to the caller.
        try{
            appDeviceId = Settings.Secure.getString(ConfigManager.getInstance().getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            appDeviceId = ECS.NoValueProvided;
            Timber.i("Error getting DeviceID: " + e);
        }
        return appDeviceId;
    }

    public static String getEmbeddedAppInfo(){
        ConfigManager configManager = ConfigManager.getInstance();
        BridgedExtensionActionManager bridgedExtensionActionManager = BridgedExtensionActionManager.INSTANCE;
        List<ActionsHandled> actionsHandled = bridgedExtensionActionManager.getBridgedActions();
        String appID = configManager.getAppID();
        String appVersion = configManager.getAppVersion();
        String appEnvironment = configManager.getAppEnvironment().toString();
        String appOS = "Android";
        String appOSVersion = Build.VERSION.RELEASE;

        // Combines ConfigManager's app id, version and environment, the bridged actions currently
        // handled, the OS name and release, and a fixed shell version string into one object
        // serialized as JSON.
        EmbeddedAppInfo embeddedAppInfo = new EmbeddedAppInfo(appID,appVersion,actionsHandled,appOS,appOSVersion,appEnvironment,"4.8.0");
        Gson gson = new Gson();
        return gson.toJson(embeddedAppInfo);
    }
}
