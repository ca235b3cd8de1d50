package com.intuit.utilities.components.reliabletransmission;

import java.util.Map;

/**
 * The body, headers and query of one request built from a batch of items.
 */
public class HTTPTransformResult {
    private final byte[] body;
    private final Map<String, String> headers;
    private final Map<String, String> queryParams;

    public HTTPTransformResult(byte[] body, Map<String, String> headers, Map<String, String> queryParams) {
        this.body = body;
        this.headers = headers;
        this.queryParams = queryParams;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }
}
