package com.intuit.intuitappshelllib.hydration;

import java.util.List;

/**
 * What a hydration call returned: the cookies to keep and the base URL they belong to.
 */
public class HydrationResponse {
    public String baseUrl;
    public List<String> cookies;
    public int responseCode;
}
