/*
 * Checks the two-step flow of EncryptionModule. generateKey creates a key under an alias and
 * resolves with its public JWK. encryptPayload then encrypts the payload for a given RSA public
 * JWK and signs the result with the alias's key. The test verifies the signature with the returned
 * P-256 key, decrypts with the RSA private key, and checks that an unknown alias rejects.
 */
package com.syvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionModuleTest {
    private EncryptionModule module;
    private RSAKey apKey;

    @Before
    public void setUp() throws Exception {
        // The module is built on the app's own MainActivity rather than a bare Activity.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(host);
        context.onHostResume(host);
        module = new EncryptionModule(context);
        // A fresh 2048-bit RSA pair is made for each test; only its public JWK goes to the module,
        // and the private half decrypts the result.
        apKey = new RSAKeyGenerator(2048).generate();
    }

    @Test
    public void payloadIsSignedByTheGeneratedKeyAndEncryptedForTheRsaKey() throws Exception {
        // This device, like many, has no StrongBox
        AfterpayCardHelperTest.JsPromise generated = new AfterpayCardHelperTest.JsPromise();
        module.generateKey("hub-key", generated);
        ECKey hubKey = ECKey.parse((String) generated.value);
        // The resolved JWK must carry only the public part of the key.
        assertFalse(hubKey.isPrivate());
        assertEquals(Curve.P_256, hubKey.getCurve());

        AfterpayCardHelperTest.JsPromise encrypted = new AfterpayCardHelperTest.JsPromise();
        module.encryptPayload("{\"card\":\"4242\"}", apKey.toPublicJWK().toJSONString(), "hub-key", encrypted);
        // The outer layer is a JWS whose payload is the compact JWE string, so the nesting is
        // sign(encrypt(payload)).
        JWSObject jws = JWSObject.parse((String) encrypted.value);
        assertTrue(jws.verify(new ECDSAVerifier(hubKey)));
        JWEObject jwe = JWEObject.parse(jws.getPayload().toString());
        jwe.decrypt(new RSADecrypter(apKey));
        assertEquals("{\"card\":\"4242\"}", jwe.getPayload().toString());
    }

    @Test
    public void encryptPayloadWithAnUnknownAliasRejects() {
        AfterpayCardHelperTest.JsPromise encrypted = new AfterpayCardHelperTest.JsPromise();
        module.encryptPayload("{}", apKey.toPublicJWK().toJSONString(), "never-generated", encrypted);
        // A missing alias settles the promise with the code ENCRYPTION_FAILED instead of throwing
        // out of the call.
        assertEquals("ENCRYPTION_FAILED", encrypted.code);
        assertTrue(encrypted.message.startsWith("Error occurred during encryption"));
    }
}
