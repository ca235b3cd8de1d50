// Stand-in for the Nok Nok Labs SDK's error (see AppSDK2).
package com.noknok.android.client.appsdk;

public class AppSDKException extends Exception {
    private final ResultType resultType;

    public AppSDKException(ResultType resultType, String message) {
        super(message);
        this.resultType = resultType;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public String getAdditionalData() {
        return null;
    }
}
