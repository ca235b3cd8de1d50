// Stand-in for AppDynamics' OkHttp3 request hook (not served by any registry): the agent would tag the
// request builder before build(); here the builder is left as it is, so the request goes out unchanged.
package com.appdynamics.eumagent.runtime.networkrequests;

public final class OkHttp3 {
    public static final class Request {
        public static final class Builder {
            public static final class build {
                public static void Enter(okhttp3.Request.Builder builder) {
                }
            }
        }
    }
}
