package com.quatalor.browsersdk.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObfuscatorTest {

    @Test
    public void revealRoundTripsWithSha1Salt() {
        Obfuscator obfuscator = new Obfuscator("abc");
        // SHA-1("abc"), upper-case hex.
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", obfuscator.getSalt());

        // The secret is longer than the salt's forty characters, so the round trip also covers
        // text that runs past the salt.
        String secret = "a secret longer than the forty characters of the salt";
        String hidden = obfuscator.hexByObfuscatingString(secret);
        assertNotEquals(secret, hidden);
        assertEquals(secret, obfuscator.reveal(hidden));

        int[] codes = hidden.chars().toArray();
        assertEquals(secret, obfuscator.deobfuscateString(codes));
    }
}
