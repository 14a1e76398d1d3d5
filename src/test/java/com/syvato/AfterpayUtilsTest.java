/*
 * Checks that fromReadableToHashMap keeps only entries whose value is an instance of the requested
 * class, and that it returns null for a null map.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Map;

public class AfterpayUtilsTest {

    @Test
    public void keepsOnlyValuesOfTheRequestedType() {
        // The shared helper builds a native map from alternating keys and values, so this one
        // holds a string, a number and a boolean.
        com.facebook.react.bridge.ReadableMap data = JsonUtilsTest.map("name", "Ann", "age", 30, "vip", true);
        assertEquals(Map.of("name", "Ann"), AfterpayUtils.fromReadableToHashMap(data, String.class));
        // Numbers cross the bridge as Double, so Integer keeps none.
        assertEquals(Map.of(), AfterpayUtils.fromReadableToHashMap(data, Integer.class));
        assertNull(AfterpayUtils.fromReadableToHashMap(null, String.class));
    }
}
