// Stand-in for the Nok Nok Labs SDK's result codes (see AppSDK2).
package com.noknok.android.client.appsdk;

public enum ResultType { SUCCESS, NO_SUITABLE_AUTHENTICATOR, CANCELED, FAILURE }
