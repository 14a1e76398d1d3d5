/*
 * Gives JavaScript two operations backed by the Android Keystore: creating an EC signing key pair
 * under an alias, and producing a payload that is encrypted to a caller-supplied RSA public key
 * and then signed with a stored EC key. The constructor opens the keystore once and keeps it in
 * keyStore, and both bridge methods read that field. getKey reads a stored key by alias as a
 * Nimbus ECKey. generateKey uses it to return the new key, and encryptPayload uses it to sign.
 * generateKey must have run for an alias before encryptPayload can sign with that alias.
 */
package com.syvato;

import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.RSAKey;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class EncryptionModule extends ReactContextBaseJavaModule {

    /**
     * Provider name of the Android Keystore, used to open the keystore in the constructor.
     */
    private final String keyStoreName;
    /**
     * Opened once in the constructor and shared by every call; it stays null if getInstance fails.
     */
    private KeyStore keyStore;
    /**
     * Reads the entry stored under name from the opened keystore, without a password; callers pass
     * the alias that was given to generateKey.
     */
    public ECKey getKey(final String name) throws KeyStoreException, JOSEException {
        return ECKey.load(this.keyStore, name, null);
    }

    public EncryptionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.keyStoreName = "AndroidKeyStore";
        this.keyStore = null;
        try {
            this.keyStore = KeyStore.getInstance(this.keyStoreName);
            // The keystore must be loaded before it can be queried; the Android Keystore takes no
            // input stream here.
            this.keyStore.load(null);
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            // The failure is only printed, so the module is still created with a null or unloaded
            // keystore.
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void generateKey(String alias, Promise promise) {
        try {
            // Using the keystore's own provider makes the key pair get generated and stored inside
            // the Android Keystore under the alias.
            KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, this.keyStore.getProvider());

            // The key may only sign and verify, with SHA-256 or SHA-512; the ES256 signing in
            // encryptPayload uses SHA-256.
            KeyGenParameterSpec.Builder specBuilder = new KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY
            ).setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512);

            // StrongBox can only be requested from API 28, and only on a device that has it. Elsewhere
            // the key is kept by the Keystore without StrongBox.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getReactApplicationContext()
                    .getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)) {
                specBuilder.setIsStrongBoxBacked(true);
            }

            keyGenerator.initialize(specBuilder.build());
            // The returned pair is not used; the key is read back by alias instead.
            keyGenerator.generateKeyPair();

            ECKey ecKey = getKey(alias);
            promise.resolve(ecKey.toECKey().toJSONString());
        } catch (Exception e) {
            // Every failure gives the same fixed message, so the cause does not reach JS.
            promise.reject("ERROR", "Error occurred while generating user keys");
        }
    }

    @ReactMethod
    public void encryptPayload(String plainText, String apPublicKeyJson, String hubKeyAlias, Promise promise) {
        try {
            // apPublicKeyJson must be an RSA JWK in JSON form; if it fails to parse, the promise
            // is rejected.
            RSAKey apPublicKey = RSAKey.parse(apPublicKeyJson);
            JWEObject jweObject = new JWEObject(
                    new JWEHeader(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A256CBC_HS512),
                    new Payload(plainText.getBytes(StandardCharsets.UTF_8))
            );
            jweObject.encrypt(new RSAEncrypter(apPublicKey.toRSAPublicKey()));
            String encryptedData = jweObject.serialize();

            JWSObject jws = new JWSObject(
                    new JWSHeader.Builder(JWSAlgorithm.ES256).build(),
                    new Payload(encryptedData)
            );
            // Signs with the private key held in the keystore under hubKeyAlias.
            jws.sign(new ECDSASigner(getKey(hubKeyAlias)));
            String signedEncryptedData = jws.serialize();
            promise.resolve(signedEncryptedData);
        } catch (Exception e) {
            // Unlike generateKey, this rejection message includes the exception text.
            promise.reject("ENCRYPTION_FAILED", "Error occurred during encryption" + e);
        }
    }

    @NonNull
    @Override
    public String getName() {
        return "EncryptionModule";
    }
}
