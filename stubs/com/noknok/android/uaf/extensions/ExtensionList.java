// Stand-in for the Nok Nok Labs UAF extension list with a fallback option (see appsdk.AppSDK2):
// it keeps the fallback's label; with no authenticator no prompt shows it.
package com.noknok.android.uaf.extensions;

import com.noknok.android.client.extension.IExtensionList;

public class ExtensionList implements IExtensionList {
    private String fallbackText;

    public void addFallbackExtension(String text) {
        fallbackText = text;
    }
}
