/*
 * Wraps the FIDO UAF client SDK: it starts registration, deregistration and authentication
 * operations, feeds server messages back into the SDK, and clears local registrations. Each
 * operation builds fresh relying-party data from the calling activity, runs the SDK call, and
 * passes the SDK response through processResponseData, which returns the message to send on
 * success or throws with a user-facing message otherwise. The single SDK object is created on
 * first use and reused by every later call. Exceptions raised inside the SDK are recorded and
 * rethrown as NokNokLabsWrappedException, and the adapter also acts as the SDK logger so SDK
 * output lands in the app's own logger.
 */
package com.intuit.spc.authorization.handshake.internal.fido;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.PasscodeProtectedApplication;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder;
import com.intuit.spc.authorization.util.ThrowableUtilKt;
import com.noknok.android.client.appsdk.AppSDK2;
import com.noknok.android.client.appsdk.AppSDKFactory;
import com.noknok.android.client.appsdk.ProtocolType;
import com.noknok.android.client.appsdk.ResultType;
import com.noknok.android.client.utils.Logger;
import com.noknok.android.uaf.extensions.ExtensionList;

import java.util.HashMap;
import java.util.Map;

/**
 * This is an adapter class that interacts with the NokNokLabs SDK.
 */
public class NokNokLabsAdapter implements Logger.ILogger {

    private static final String APP_ID_URL = "https://accounts.app.example/uaf/facets.uaf";
    private AppSDK2 appSDK2;

    /**
     * Installs this instance as the SDK logger, so SDK log lines arrive at the two println
     * overrides below.
     */
    NokNokLabsAdapter() {
        Logger.setLogger(this);
    }

    /**
     * The SDK object is cached after the first call, so only the first caller's context is passed
     * to its constructor and the UAF protocol is added exactly once.
     */
    private AppSDK2 getAppSDK2(Context context) {
        if (appSDK2 == null) {
            appSDK2 = new AppSDK2(context);
            appSDK2.addAppSDK(AppSDKFactory.createInstance(ProtocolType.UAF));
        }
        return appSDK2;
    }

    /**
     * Policy checking is turned off and channel bindings are all null; the only extension ever
     * added is the fallback unlock option.
     */
    private AppSDK2.RPData getRPData(FragmentActivity activity) {
        AppSDK2.RPData rpData = new AppSDK2.RPData();
        rpData.checkPolicy = false;
        rpData.callerActivity = activity;
        rpData.channelBindings = getChannelBindings();

        ExtensionList extensionList = new ExtensionList();

        try {
            // offer the alternative unlock option when screen locking is enabled
            AuthorizationClient authorizationClient = ((AuthorizationClientActivity) activity).getDefaultAuthorizationClient();
            if (authorizationClient != null && authorizationClient.isScreenLockingEnabled()) {
                extensionList.addFallbackExtension(activity.getString(R.string.fingerprint_use_alternative));
            }
        } catch (Exception e) {
            com.intuit.spc.authorization.handshake.internal.Logger.getInstance().log(e);
        }

        rpData.extensions = extensionList;

        return rpData;
    }

    /**
     * No channel bindings are reported, so each one is set to null.
     */
    private static Map<String, String> getChannelBindings() {

        Map<String, String> channelBindings = new HashMap<String, String>();
        channelBindings.put("serverEndPoint", null);
        channelBindings.put("tlsServerCertificate", null);
        channelBindings.put("cid_pubkey", null);
        channelBindings.put("tlsUnique", null);

        return channelBindings;
    }

    public String retrieveRegistrationInitMessage(FragmentActivity activity)
            throws NokNokLabsException {
        return initOperation(activity, AppSDK2.Operation.REG);
    }

    public String retrieveDeregistrationInitMessage(FragmentActivity activity)
            throws NokNokLabsException {
        return initOperation(activity, AppSDK2.Operation.DELETE_REG);
    }

    public String retrieveAuthenticationInitMessage(FragmentActivity activity)
            throws NokNokLabsException {
        return initOperation(activity, AppSDK2.Operation.AUTH);
    }

    /**
     * Shared body of the three retrieve methods, which differ only in the operation passed in.
     */
    private String initOperation(FragmentActivity activity, AppSDK2.Operation op) throws NokNokLabsException {
        FlightRecorder.INSTANCE.recordLogMessage("INFO", "Calling initOperation() for " + op.name() + " operation", FlightRecorder.Topic.FIDO);
        AppSDK2.ResponseData responseData;
        try {
            responseData = getAppSDK2(activity).initOperation(op, getRPData(activity));
        }
        catch (Exception e) {
            FlightRecorder.INSTANCE.recordLogMessage("INFO", "Error during initOperation() for " + op.name() + " operation", FlightRecorder.Topic.FIDO);
            com.intuit.spc.authorization.handshake.internal.Logger.getInstance().log(e);
            throw new NokNokLabsWrappedException(e);
        }
        // Kept outside the try, so a NokNokLabsResultException for a non-success status reaches
        // the caller unwrapped.
        return processResponseData(activity, responseData);
    }

    public String processResponse(FragmentActivity activity, String responseMessage)
            throws NokNokLabsException {
        FlightRecorder.INSTANCE.recordLogMessage("INFO", "Calling processResponse()", FlightRecorder.Topic.FIDO);
        AppSDK2.ResponseData responseData;
        try {
            responseData = getAppSDK2(activity).process(getRPData(activity), responseMessage);
        } catch (Exception e) {
            FlightRecorder.INSTANCE.recordLogMessage("INFO", "Error during processResponse()", FlightRecorder.Topic.FIDO);
            com.intuit.spc.authorization.handshake.internal.Logger.getInstance().log(e);
            throw new NokNokLabsWrappedException(e);
        }
        return processResponseData(activity, responseData);
    }

    /**
     * On SUCCESS the SDK message is returned as is. Otherwise the status supplies a localized
     * message, which is replaced for one case: status USER_NOT_ENROLLED, an
     * AuthorizationClientActivity caller and biometric locking enabled yield the key-disappeared
     * message instead. Either way the original status travels in the thrown exception.
     */
    private String processResponseData(FragmentActivity activity, @NonNull AppSDK2.ResponseData responseData) throws NokNokLabsException {
        if (responseData.status == ResultType.SUCCESS) {
            return responseData.message;
        } else {
            String messageToShow = responseData.status.getMessage(activity);
            if (activity instanceof AuthorizationClientActivity) {
                AuthorizationClient authorizationClient = ((AuthorizationClientActivity) activity).getDefaultAuthorizationClient();
                boolean showsKeyDisappearedMessage = (responseData.status == ResultType.USER_NOT_ENROLLED && authorizationClient != null && authorizationClient.isBiometricLockingEnabled());
                if (showsKeyDisappearedMessage) {
                    messageToShow = activity.getString(R.string.key_disappeared_permanently_generic_message);
                }
            }
            throw new NokNokLabsResultException(responseData.status, messageToShow);
        }
    }

    public void deleteLocalRegistrations() throws NokNokLabsWrappedException {
        FlightRecorder.INSTANCE.recordLogMessage("INFO", "Calling deleteLocalRegistrations()", FlightRecorder.Topic.FIDO);
        try {
            // If the tracked activity reference is empty, the resulting exception is caught below
            // and wrapped like an SDK failure.
            Activity activity = PasscodeProtectedApplication.getActivityTrackerHack().getActivityReference().get();
            // The SDK is built from the application context, while the clearing call itself
            // receives the activity.
            getAppSDK2(activity.getApplicationContext()).clearLocalRegistrations(activity, APP_ID_URL, null);
        } catch (Exception e) {
            FlightRecorder.INSTANCE.recordLogMessage("INFO", "Error during deleteLocalRegistrations()", FlightRecorder.Topic.FIDO);
            com.intuit.spc.authorization.handshake.internal.Logger.getInstance().log(e);
            throw new NokNokLabsWrappedException(e);
        }
    }

    @Override
    public void println(int priority, String tag, String msg) {
        // SDK messages without a throwable are logged at info level regardless of priority.
        String finalLogMessage = "NNL: " + tag + " " + msg;
        com.intuit.spc.authorization.handshake.internal.Logger.getInstance().logInfo(finalLogMessage);
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        // Logs two error entries: the message with the throwable's localized message, then its
        // full stack trace.
        String finalLogMessage = "NNL: " + tag + " " + msg + " Error: " + tr.getLocalizedMessage();
        com.intuit.spc.authorization.handshake.internal.Logger.getInstance().logError(finalLogMessage);
        com.intuit.spc.authorization.handshake.internal.Logger.getInstance().logError(ThrowableUtilKt.getStackTraceString(tr));
    }
}
