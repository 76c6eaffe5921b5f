/*
 * Collects pairs into one JSONObject through chained toJson calls, each returning the same
 * builder, and prints the result with toString. fromJson separately decodes text into a class
 * through Gson.
 */
package com.braletor.lib_billing.common.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON object one key at a time, and reads JSON into classes.
 */
public class JsonUtils {

    private final JSONObject mJson = new JSONObject();

    public JsonUtils toJson(String key, Object value) {
        try {
            // On a JSONException, such as a NaN number, the trace is printed, the pair is dropped
            // and the chain goes on.
            mJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return mJson.toString();
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
