// Stand-in for the Nok Nok Labs protocol SDK handle (see AppSDK2).
package com.noknok.android.client.appsdk;

public class AppSDK {
    final ProtocolType protocolType;

    AppSDK(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }
}
