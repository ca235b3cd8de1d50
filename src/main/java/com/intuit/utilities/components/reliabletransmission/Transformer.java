package com.intuit.utilities.components.reliabletransmission;

import java.util.List;
import java.util.Map;

/**
 * Builds one request's body from a batch of items.
 */
public interface Transformer {
    HTTPTransformResult transform(Map<String, String> headers, Map<String, String> queryParams, List<Object> objects) throws Exception;
}
