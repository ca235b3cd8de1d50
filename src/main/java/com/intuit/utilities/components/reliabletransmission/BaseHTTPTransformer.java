/*
 * Turns a batch of queued objects into a UTF-8 JSON array body, passing headers and query
 * parameters through unchanged.
 */
package com.intuit.utilities.components.reliabletransmission;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Sends a batch as a JSON array of the items' objects; headers and query are kept.
 */
public class BaseHTTPTransformer implements Transformer {
    @Override
    public HTTPTransformResult transform(Map<String, String> headers, Map<String, String> queryParams, List<Object> objects) throws Exception {
        JsonArray array = new JsonArray();
        for (Object object : objects) {
            // Items are unwrapped to their stored object. Each value's string form is parsed as
            // JSON, so {"a":1} becomes one array element; text Gson cannot parse makes transform
            // throw.
            Object value = object instanceof Item ? ((Item) object).getObject() : object;
            array.add(JsonParser.parseString(String.valueOf(value)));
        }
        return new HTTPTransformResult(array.toString().getBytes(StandardCharsets.UTF_8), headers, queryParams);
    }
}
