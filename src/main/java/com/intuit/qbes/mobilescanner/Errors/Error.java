package com.intuit.qbes.mobilescanner.Errors;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One entry of the warehouse server's error body, a JSON list such as
 * [{"code":"PRC-1000","message":"..."}].
 */
public class Error {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns null when the text is not a JSON list of errors.
     */
    public static List<Error> errorsFromJson(String json) {
        try {
            Error[] errors = new Gson().fromJson(json, Error[].class);
            return errors == null ? null : new ArrayList<>(Arrays.asList(errors));
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
