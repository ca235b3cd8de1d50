// Stand-in for the Nok Nok Labs UAF extension list (see AppSDK2).
package com.noknok.android.client.appsdk;

import com.noknok.android.client.extension.IExtensionList;

import java.util.List;

public class ExtensionList implements IExtensionList {
    private final List<Extension> extensions;

    public ExtensionList(List<Extension> extensions) {
        this.extensions = extensions;
    }
}
