/* Stand-in for the platform's "AndroidKeyStore" JCA provider (a device keystore, absent from the JVM): only what the app calls. */
package devicekeystore;

import android.app.ActivityThread;
import android.content.pm.PackageManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.StrongBoxUnavailableException;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's keystore: EC key pairs made from a KeyGenParameterSpec are kept under their alias
 * with a self-signed certificate. Their private keys never leave it (getEncoded() is null); they
 * sign with SHA256withECDSA through this provider. A StrongBox-backed spec is refused, as the platform
 * does, unless the device has the StrongBox feature.
 */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** The device's keys by alias. */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    /**
     * Entries live only in the static map above. That map is shared by every KeyStore instance in
     * the process and is never written out, so keys vanish when the process ends, while the
     * platform's keystore keeps them across restarts.
     */
    private record Entry(PrivateKey key, X509Certificate certificate, Date created) {}

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Device keystore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.EC", EcKeyPairGenerator.class.getName());
        // Only EC key generation and SHA256withECDSA signing are offered, while the platform's
        // provider also has RSA keys and other digests.
        put("Signature.SHA256withECDSA", Sha256WithEcdsa.class.getName());
        put("Signature.SHA256withECDSA SupportedKeyClasses", KeystorePrivateKey.class.getName());
    }

    /** Called once as the process starts, before app code runs, as the platform does. */
    public static void install() {
        if (!(Security.getProvider(NAME) instanceof AndroidKeyStoreProvider)) {
            Security.removeProvider(NAME);
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    /** A private key held by the keystore: usable for signing here, not exportable. */
    public static final class KeystorePrivateKey implements PrivateKey {
        private final transient PrivateKey key;

        KeystorePrivateKey(PrivateKey key) {
            this.key = key;
        }

        @Override public String getAlgorithm() { return key.getAlgorithm(); }
        @Override public String getFormat() { return null; }
        @Override public byte[] getEncoded() { return null; }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.key();
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = ENTRIES.get(alias);
            // The chain is always the single self-signed certificate. An attestation challenge set
            // in the spec is ignored, whereas the platform then returns an attestation chain.
            return entry == null ? null : new Certificate[] {entry.certificate()};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.certificate();
        }
        @Override public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.created();
        }
        /**
         * Importing a key or a certificate is refused, whereas the platform's keystore accepts
         * imported keys and trusted certificates.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are made on the device by its KeyPairGenerator");
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are made on the device by its KeyPairGenerator");
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Keys are made on the device by its KeyPairGenerator");
        }
        @Override public void engineDeleteEntry(String alias) { ENTRIES.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(ENTRIES.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return ENTRIES.containsKey(alias); }
        @Override public int engineSize() { return ENTRIES.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return ENTRIES.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) {
            return ENTRIES.entrySet().stream().filter(e -> e.getValue().certificate().equals(cert))
                    .map(Map.Entry::getKey).findFirst().orElse(null);
        }
        @Override public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The device keystore cannot be written out");
        }
        /** The keys live on the device: loading with no stream opens them. */
        @Override public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("The device keystore is not loaded from a stream");
            }
        }
    }

    public static final class EcKeyPairGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("Initialize with a KeyGenParameterSpec");
        }

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Initialize with a KeyGenParameterSpec");
            }
            spec = (KeyGenParameterSpec) params;
        }

        /** Makes the pair (P-256 unless the spec names a curve) and keeps it under the spec's alias. */
        @Override public KeyPair generateKeyPair() {
            if (spec == null) {
                throw new IllegalStateException("Not initialized");
            }
            if (spec.isStrongBoxBacked() && !ActivityThread.currentApplication().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)) {
                throw new StrongBoxUnavailableException();
            }
            try {
                KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
                AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
                // With no curve in the spec, P-256 is used and the spec's key size is ignored. The
                // platform picks the curve from the key size, so a size of 384 gives P-384 there.
                ec.initialize(curve != null ? curve : new ECGenParameterSpec("secp256r1"));
                KeyPair pair = ec.generateKeyPair();
                X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                        new JcaX509v3CertificateBuilder(spec.getCertificateSubject(), spec.getCertificateSerialNumber(),
                                spec.getCertificateNotBefore(), spec.getCertificateNotAfter(),
                                spec.getCertificateSubject(), pair.getPublic())
                                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
                PrivateKey key = new KeystorePrivateKey(pair.getPrivate());
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(key, certificate, new Date()));
                return new KeyPair(pair.getPublic(), key);
            } catch (GeneralSecurityException | OperatorCreationException e) {
                throw new ProviderException(e);
            }
        }
    }

    /** Signs with a key of this keystore; verifies with any EC public key. */
    public static final class Sha256WithEcdsa extends SignatureSpi {
        private final Signature signature;

        public Sha256WithEcdsa() throws GeneralSecurityException {
            signature = Signature.getInstance("SHA256withECDSA");
        }

        /**
         * Any key of this keystore can sign here, whatever purposes, digests or
         * user-authentication rules its spec set. The platform refuses a key used outside those
         * rules.
         */
        @Override protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
            if (!(privateKey instanceof KeystorePrivateKey)) {
                throw new InvalidKeyException("Not a key of the device keystore");
            }
            signature.initSign(((KeystorePrivateKey) privateKey).key);
        }
        @Override protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
            signature.initVerify(publicKey);
        }
        @Override protected void engineUpdate(byte b) throws SignatureException { signature.update(b); }
        @Override protected void engineUpdate(byte[] b, int off, int len) throws SignatureException { signature.update(b, off, len); }
        @Override protected byte[] engineSign() throws SignatureException { return signature.sign(); }
        @Override protected boolean engineVerify(byte[] sig) throws SignatureException { return signature.verify(sig); }
        @Override @Deprecated protected void engineSetParameter(String param, Object value) {
            throw new UnsupportedOperationException();
        }
        @Override @Deprecated protected Object engineGetParameter(String param) {
            throw new UnsupportedOperationException();
        }
    }
}
