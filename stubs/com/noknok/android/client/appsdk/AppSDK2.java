// Stand-in for the Nok Nok Labs FIDO UAF client SDK (com.noknok.android.client.appsdk.AppSDK2),
// which no registry serves. It answers as a device without any FIDO authenticator: no operation
// can start, and there are no local registrations to clear.
package com.noknok.android.client.appsdk;

import android.app.Activity;
import android.content.Context;

import com.noknok.android.client.extension.IExtensionList;
import com.noknok.android.client.utils.Logger;

import java.util.Map;

public class AppSDK2 {
    public enum Operation { REG, AUTH, DELETE_REG }

    public static class RPData {
        public boolean checkPolicy;
        public Activity callerActivity;
        public Map<String, String> channelBindings;
        public IExtensionList extensions;
    }

    public static class ResponseData {
        public ResultType status;
        public String message;
    }

    public AppSDK2(Context context) {
    }

    public void addAppSDK(AppSDK appSDK) {
    }

    public ResponseData initOperation(Operation operation, RPData rpData) throws AppSDKException {
        Logger.println(android.util.Log.INFO, "AppSDK2", operation + " refused: no FIDO authenticator");
        throw new AppSDKException(ResultType.NO_SUITABLE_AUTHENTICATOR, "No FIDO authenticator on this device");
    }

    public ResponseData process(RPData rpData, String response) throws AppSDKException {
        throw new AppSDKException(ResultType.NO_SUITABLE_AUTHENTICATOR, "No FIDO authenticator on this device");
    }

    public ResultType clearLocalRegistrations(Context context, String appId, String username) {
        return ResultType.SUCCESS;
    }

    public ResultType checkAuthPossible(Context context, String appId) {
        return ResultType.NO_SUITABLE_AUTHENTICATOR;
    }
}
