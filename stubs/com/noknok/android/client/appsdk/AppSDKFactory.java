// Stand-in for the Nok Nok Labs SDK factory (see AppSDK2).
package com.noknok.android.client.appsdk;

public final class AppSDKFactory {
    private AppSDKFactory() {
    }

    public static AppSDK createInstance(ProtocolType protocolType) {
        return new AppSDK(protocolType);
    }
}
