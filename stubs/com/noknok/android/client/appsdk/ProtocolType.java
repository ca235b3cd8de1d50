// Stand-in for the Nok Nok Labs SDK's protocol names (see AppSDK2).
package com.noknok.android.client.appsdk;

public enum ProtocolType { UAF }
