/*
 * Turns a performance profile sent over the bridge into metrics for the sandbox's performance
 * delegate. handleMessage first requires the delegate and then runs isMessageValid, which parses
 * the payload's "profile" JSON into three maps and checks their sizes: marks, data durations and
 * measure start times. handleMessage then parses the same maps again to use them. The "start" mark
 * and the "end" duration make the whole-profile metric, which is sent first, and each other data
 * key is paired with the start time under the same key. Any exception after validation turns the
 * reply into an InvalidMessage error; otherwise the reply carries no data and no error.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.performance.PerformanceEvent;
import com.intuit.appshellwidgetinterface.performance.PerformanceMetric;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.bridge.BridgeUtils;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PerformanceMessageHandler implements IJSMessageHandler
{
    private static final String TAG = "PerformanceMessageHandler";
    /**
     * Reads timestamps with milliseconds and a literal trailing Z; because the Z is matched as
     * text rather than as a zone, the UTC zone set in the initializer below is what makes these
     * strings read as UTC instead of device-local time.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    {
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Method to process the message coming from webshell.
     *
     * This method checks for performance delegate and after validating the JSON payload, it sends each metric to Performance delegate via protocol defined method.
     *
     *
     * @param sandbox  : sandbox instance has all the content/delegates required by Intuit App shell.
     * @param bridgeMessage : bridge message JSON.
     * @param bridgeResponderCompletionHandler : completion handlers to notify webshell about the response.
     */
    @Override
    public void handleMessage(ISandbox sandbox, BridgeMessage bridgeMessage, final IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {

        try
        {
                // The delegate is checked before the message itself, so a malformed message sent
                // to a sandbox without a performance delegate is reported as MissingDelegate
                // rather than InvalidMessage.
                if (sandbox == null || sandbox.getPerformanceDelegate() == null) {
                    Logger.logError(TAG, "No performance delegate found.");

                    AppShellError e = new AppShellError(
                            "com.intuit.IntuitShell.bridge",
                            AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(),
                            "No performance delegate found."
                    );
                    bridgeResponderCompletionHandler.complete(bridgeMessage, null, e);
                    return;
                }


                // Validation guarantees a parsable profile, a non-empty _profileName, a non-empty
                // marks map and three maps of equal size; it does not check that the keys line up
                // or that the values are strings in the expected formats, so those problems
                // surface as exceptions in the steps below.
                if(!isMessageValid(bridgeMessage)) {
                    AppShellError e = new AppShellError("com.intuit.IntuitShell.bridge", AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
                    Context context = ConfigManager.getInstance().getAppContext();
                    e.mMessage = context.getString(R.string.unable_to_handle_message, bridgeMessage);
                    e.mDetailMessage = context.getString(R.string.invalid_message) + " " + Utils.getJsonString(bridgeMessage);
                    bridgeResponderCompletionHandler.complete(bridgeMessage, null, e);
                    return;

                }        

                Logger.logDebug(TAG, "In PerformanceMessageHandler handleMessage");

                Object profile = bridgeMessage.payload.get("profile");

                JSONObject profileObject =  BridgeUtils.parseBridgeMessage(Utils.nullSafeToString(profile));
                String profileName = (String)profileObject.get("_profileName");

                //markers
                Map<String, Object> marks = BridgeUtils.populateMap(Utils.nullSafeToString(profileObject.get("_marks")));

                //calculations
                Map<String, Object> calculations = BridgeUtils.populateMap(Utils.nullSafeToString(profileObject.get("_data")));

                //start times
                Map<String, Object> startTimes = BridgeUtils.populateMap(Utils.nullSafeToString(profileObject.get("_measureStartTimes")));

                // The "start" mark is the profile's start time. Any parse failure from here on is
                // caught below and reported as an error.
                Date startDate = this.df.parse((String) marks.get("start"));
                // Durations are added to a Date's millisecond time, so they are milliseconds; the
                // cast requires a String, so a numeric "end" throws and goes to the catch. For
                // example, a "start" mark parsed to time t and an "end" of "250" give a metric
                // from t to t+250.
                long duration = Long.parseLong((String)calculations.get("end"));


                // Sent before the loop, so if a later entry fails, this metric and any earlier
                // ones have already reached the delegate even though the reply is an error.
                performanceDelegateSendMetrics(profileName,startDate,duration, sandbox);

                //send all distinct calculations
                for (Map.Entry<String, Object> entry : calculations.entrySet())
                {
                    String key = entry.getKey();


                    // the "end" entry is the whole profile, already sent above
                    if(!key.equalsIgnoreCase("end"))
                    {

                        // Each measure needs its own start time under the same key; a key with no
                        // entry in startTimes yields null, which cannot be parsed, and handling
                        // stops in the catch.
                        Date date = this.df.parse((String)startTimes.get(key));
                        duration = Long.parseLong((String)calculations.get(key));


                        performanceDelegateSendMetrics(key,date,duration, sandbox);

                    }

                }
        }catch (Exception ex) {

        // Failures after validation are logged and the reply carries an error.
        Logger.logError(TAG, " handleMessage exception: " + ex.fillInStackTrace());
        // Every failure after validation, including class cast, number format and date parse
        // failures from the steps above, is reported with the InvalidMessage code and the
        // exception's text.
        AppShellError e = new AppShellError("com.intuit.IntuitShell.bridge", AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), " handleMessage exception: " + ex);
        bridgeResponderCompletionHandler.complete(bridgeMessage, null, e);
        return;

        }

        // Reached only after success, so a message that passes the early returns and sends
        // every metric gets a success reply.
        bridgeResponderCompletionHandler.complete(bridgeMessage, null, null);

    }



    /**
     * Returns false with a log for each failed check instead of throwing; any exception while
     * reading the profile, such as org.json's JSONObject.get throwing for an absent _profileName,
     * is also turned into false by the catch.
     */
    @Override
    public boolean isMessageValid(BridgeMessage message) {

        try
        {
           if(message == null)
           {
               Logger.logError(TAG, "Bridge Message can not be null");
               return false;
           }
           else if(message.payload == null || message.payload.isEmpty())
           {
               Logger.logError(TAG,"Bridge Message payload can not be null");
               return false;
           }

           //check profile

            String profile = Utils.nullSafeToString(message.payload.get("profile"));

            if(TextUtils.isEmpty(profile))
            {
                Logger.logError(TAG,"Bridge Message profile can not be null");
                return false;
            }

            JSONObject profileObject =  BridgeUtils.parseBridgeMessage(profile);

            if(profileObject == null)
            {
                Logger.logError(TAG,"Bridge Message can not be invalid");
                return false;
            }

            String profileName = (String)profileObject.get("_profileName");

            if(TextUtils.isEmpty(profileName))
            {
                Logger.logError(TAG,"Bridge Message profileName can not be null or empty");
                return false;
            }


            //markers
            Map<String, Object> marks = BridgeUtils.populateMap(Utils.nullSafeToString(profileObject.get("_marks")));

            //calculations
            Map<String, Object> calculations = BridgeUtils.populateMap(Utils.nullSafeToString(profileObject.get("_data")));

            //start times
            Map<String, Object> startTimes = BridgeUtils.populateMap(Utils.nullSafeToString(profileObject.get("_measureStartTimes")));

            // The counts must match because handleMessage expects one start time per data entry;
            // for example, marks {start, m1}, data {end, m1} and two start times pass, while two
            // marks with one data entry fail.
            if(marks.isEmpty() || marks.size() != calculations.size() || marks.size() !=startTimes.size() || calculations.size()!=startTimes.size() )
            {
                Logger.logError(TAG,"Bridge Message invalid payload");
                return false;
            }


        } catch (Exception ex) {

           Logger.logError(TAG, " isMessageValid exception: " + ex.fillInStackTrace());
           return false;
        }

        return true;


    }


    /**
     * Builds a metric whose end is startDate plus duration milliseconds, with an empty
     * custom-metrics map, and hands it to the performance delegate that handleMessage already
     * checked is present; the catch rethrows unchanged so the failure reaches handleMessage's own
     * catch.
     */
    private void performanceDelegateSendMetrics(String profileName,Date startDate,long duration, ISandbox sandbox) throws Exception
    {
        try
        {

            PerformanceMetric metric = new PerformanceMetric(profileName,startDate, new Date(startDate.getTime()+duration));

            Map<String, String> customMetrics = new HashMap<String,String>();


            PerformanceEvent perfEvent = new PerformanceEvent(metric,customMetrics);


            sandbox.getPerformanceDelegate().sendMetrics(perfEvent);

        } catch (Exception ex) {

          throw ex;


        }

    }


}
