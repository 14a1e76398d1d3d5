/*
 * Starts the shared host harness and checks the exact names, in registration order, of every
 * native module and view manager that the application's packages yield.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AfterpayPackageTest {

    @Test
    public void registersEveryModuleAndViewManagerUnderItsOwnName() {
        StartExample host = new StartExample();
        host.startHost();
        // Both maps are LinkedHashMaps keyed by getName(), so each key list keeps insertion order;
        // a renamed, reordered or dropped module changes the list.
        assertEquals(Arrays.asList("DeviceInfoHelper", "ZendeskNative", "ReactViewEvent", "AmplitudeHelper",
                "ThreatmetrixHelper", "AfterpayCardHelper", "SeonHelper", "ShieldHelper", "SamsungPayModule",
                "EncryptionModule", "BadgeHelper"), new ArrayList<>(host.modules.keySet()));
        assertEquals(Arrays.asList("GooglePayButton", "FillrWebView"), new ArrayList<>(host.viewManagers.keySet()));
    }
}
