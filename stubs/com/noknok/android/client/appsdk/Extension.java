// Stand-in for a Nok Nok Labs UAF extension entry (see AppSDK2).
package com.noknok.android.client.appsdk;

public class Extension {
    public String id;
    public String data;
    public boolean fail_if_unknown;
}
