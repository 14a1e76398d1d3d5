/*
 * Converts React Native bridge maps and arrays into org.json objects recursively, with each method
 * calling the other for nested values. Numbers are always read as doubles. Some values are dropped
 * instead of failing the call: null array entries, map keys whose array fails to convert, and
 * array entries whose map fails to convert. Other conversion errors propagate to the caller as
 * JSONException.
 */
package com.syvato;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static JSONObject convertReadableToJsonObject(ReadableMap readableMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);

            switch (type) {
                case Null:
                    // In org.json, put with a null value removes the key, so a JS null ends up
                    // absent rather than written as JSON null.
                    jsonObject.put(key, null);
                    break;
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // A NaN or infinite number makes put throw JSONException.
                    jsonObject.put(key, readableMap.getDouble(key)); // Using double to handle both ints and floats
                    break;
                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;
                case Map:
                    // Errors from a nested map propagate to the caller, unlike the array case
                    // below.
                    jsonObject.put(key, convertReadableToJsonObject(readableMap.getMap(key)));
                    break;
                case Array:
                    try {
                        jsonObject.put(key, convertReadableToJsonArray(readableMap.getArray(key)));
                    } catch (JSONException e) {
                        // arrays that fail to convert are skipped
                    }
                    break;
            }
        }

        return jsonObject;
    }

    public static JSONArray convertReadableToJsonArray(ReadableArray readableArray) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        // Skipped entries shift the later indices, so [1, null, 2] becomes a two-element array.
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    // null entries are skipped
                    break;
                case Boolean:
                    jsonArray.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    // put(double) throws JSONException for NaN or infinite values, and this method
                    // passes that on.
                    jsonArray.put(readableArray.getDouble(i));
                    break;
                case String:
                    jsonArray.put(readableArray.getString(i));
                    break;
                case Map:
                    try {
                        jsonArray.put(convertReadableToJsonObject(readableArray.getMap(i)));
                    } catch (JSONException e) {
                        // maps that fail to convert are skipped
                    }
                    break;
                case Array:
                    // Errors from a nested array propagate here, while errors from a nested map
                    // are caught above.
                    jsonArray.put(convertReadableToJsonArray(readableArray.getArray(i)));
                    break;
            }
        }

        return jsonArray;
    }
}
