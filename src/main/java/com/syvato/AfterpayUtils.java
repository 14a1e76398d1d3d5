/*
 * Copies a React Native ReadableMap into a HashMap. Only entries whose values are instances of
 * tClass are kept, and the rest are dropped. A null map yields null rather than an empty map.
 */
package com.syvato;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class AfterpayUtils {

    public static <T> HashMap<String, T> fromReadableToHashMap(ReadableMap map, Class<T> tClass){
        HashMap<String, T> hashMap;
        if (map != null) {
            hashMap = new HashMap<>();
            for (Map.Entry<String, Object> entry : map.toHashMap().entrySet()) {
                if(tClass.isInstance(entry.getValue())){
                    hashMap.put(entry.getKey(), tClass.cast(entry.getValue()));
                }
            }
        } else {
            hashMap = null;
        }
        return hashMap;
    }
}
