/* Stand-in for the React Native host (not runnable on the JVM): plain Java maps and lists, only the members the app calls. */
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** Strings, booleans, numbers, null, bridge values, Java lists and maps, as JS would receive them. */
    public static WritableArray fromList(List list) {
        WritableArray array = createArray();
        // Java arrays and Bundles throw here, unlike React Native's Arguments, which converts both
        // into bridge values.
        for (Object item : list) {
            if (item == null) array.pushNull();
            else if (item instanceof Boolean) array.pushBoolean((Boolean) item);
            else if (item instanceof Number) array.pushDouble(((Number) item).doubleValue());
            else if (item instanceof String) array.pushString((String) item);
            else if (item instanceof ReadableArray) array.pushArray((ReadableArray) item);
            else if (item instanceof ReadableMap) array.pushMap((ReadableMap) item);
            else if (item instanceof List) array.pushArray(fromList((List) item));
            else if (item instanceof Map) array.pushMap(makeNativeMap((Map<String, Object>) item));
            else throw new IllegalArgumentException("Not a bridge value: " + item.getClass());
        }
        return array;
    }

    /** The same conversion as fromList, for a Java map. */
    public static WritableMap makeNativeMap(Map<String, Object> map) {
        WritableMap result = createMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            WritableArray one = fromList(java.util.Collections.singletonList(entry.getValue()));
            switch (one.getType(0)) {
                case Null: result.putNull(entry.getKey()); break;
                case Boolean: result.putBoolean(entry.getKey(), one.getBoolean(0)); break;
                case Number: result.putDouble(entry.getKey(), one.getDouble(0)); break;
                case String: result.putString(entry.getKey(), one.getString(0)); break;
                case Map: result.putMap(entry.getKey(), one.getMap(0)); break;
                case Array: result.putArray(entry.getKey(), one.getArray(0)); break;
            }
        }
        return result;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }
}
