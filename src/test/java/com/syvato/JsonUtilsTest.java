/*
 * Checks JsonUtils.convertReadableToJsonObject on nested bridge data. Null values are dropped from
 * maps and arrays, and nested maps and arrays are converted. A value JSON cannot hold drops only
 * its enclosing nested array, but a nested map containing it makes the whole call throw.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    /**
     * The arguments alternate key and value; the LinkedHashMap keeps insertion order, so JSON
     * string comparisons stay stable. An odd count throws ArrayIndexOutOfBoundsException.
     */
    static ReadableMap map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return Arguments.makeNativeMap(map);
    }

    @Test
    public void dropsNullsAndConvertsNestedValues() throws Exception {
        // The null value for "gone" and the null inside items are both dropped: ["a", null,
        // [true], {n: 2}] becomes ["a",[true],{"n":2}].
        ReadableMap props = map("gone", null, "cart",
                map("total", 1.5, "items", Arrays.asList("a", null, Arrays.asList(true), map("n", 2))));
        assertEquals("{\"cart\":{\"total\":1.5,\"items\":[\"a\",[true],{\"n\":2}]}}",
                JsonUtils.convertReadableToJsonObject(props).toString());
    }

    @Test
    public void failedNestedArraysAreSkippedButFailedNestedMapsThrow() throws Exception {
        // NaN cannot go into JSON; the array holding it is left out and "ok" is kept.
        assertEquals("{\"ok\":true}", JsonUtils.convertReadableToJsonObject(
                map("bad", Arrays.asList(Double.NaN), "ok", true)).toString());
        // The same NaN inside a nested map propagates a JSONException.
        assertThrows(JSONException.class,
                () -> JsonUtils.convertReadableToJsonObject(map("bad", map("x", Double.NaN))));
    }
}
