// Stand-in for the Nok Nok Labs extension list type (see appsdk.AppSDK2).
package com.noknok.android.client.extension;

public interface IExtensionList {
}
