/*
 * Tests SkbProvider through the standard JCA factories by passing the provider object to each
 * getInstance call, so it never has to be registered. AES keys reach its ciphers only through its
 * own SecretKeyFactory (importKey), because a plain SecretKeySpec is refused. Each job is compared
 * with the JDK's default providers: AES in three modes, unwrapping an RSA key and signing with it,
 * secret-key import, export and wrapping, and EC generation with ECDSA. A final test checks the
 * provider's error messages through expect.
 */
package com.selrifen.skb.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The provider's jobs through JCA, checked against the JDK's own providers. */
public class SkbProviderTest {
    /**
     * A single provider instance serves every test.
     */
    private static final SkbProvider SKB = new SkbProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * Every SKB cipher in these tests gets its key through here.
     */
    private static SecretKey importKey(byte[] raw) throws Exception {
        return SecretKeyFactory.getInstance("AES", SKB).generateSecret(new SecretKeySpec(raw, "AES"));
    }

    @Test
    public void aesEncryptsAndDecryptsInEachModeAsTheJdkDoes() throws Exception {
        String[] modes = {"ECB", "CBC", "CTR"};
        for (int i = 0; i < modes.length; i++) {
            // The key grows 8 bytes per mode: ECB 16 (AES-128), CBC 24 (AES-192), CTR 32
            // (AES-256). The 48-byte plaintext is three whole blocks, as NoPadding requires.
            byte[] raw = random(16 + 8 * i);
            byte[] plain = random(48);
            String transformation = "AES/" + modes[i] + "/NoPadding";
            // ECB takes no IV, so null goes to the three-argument init.
            IvParameterSpec iv = modes[i].equals("ECB") ? null : new IvParameterSpec(random(16));

            Cipher skb = Cipher.getInstance(transformation, SKB);
            skb.init(Cipher.ENCRYPT_MODE, importKey(raw), iv);
            byte[] encrypted = skb.doFinal(plain);
            Cipher jdk = Cipher.getInstance(transformation);
            jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"), iv);
            assertArrayEquals(transformation, jdk.doFinal(plain), encrypted);

            // The same Cipher object is re-initialised for decryption with the same key bytes and
            // IV.
            skb.init(Cipher.DECRYPT_MODE, importKey(raw), iv);
            assertArrayEquals(transformation, plain, skb.doFinal(encrypted));
        }
        // re-initialised with an IV after AlgorithmParameters, the cipher takes the new IV
        byte[] raw = random(16);
        AlgorithmParameters first = AlgorithmParameters.getInstance("AES");
        first.init(new IvParameterSpec(random(16)));
        IvParameterSpec second = new IvParameterSpec(random(16));
        Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding", SKB);
        // The IV in these parameters must not survive the second init; matching the JDK run with
        // the second IV proves it.
        cbc.init(Cipher.ENCRYPT_MODE, importKey(raw), first);
        cbc.init(Cipher.ENCRYPT_MODE, importKey(raw), second);
        Cipher jdk = Cipher.getInstance("AES/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"), second);
        byte[] plain = random(32);
        assertArrayEquals(jdk.doFinal(plain), cbc.doFinal(plain));
        // without an IV, encryption makes one up and hands it out
        Cipher skb = Cipher.getInstance("AES/CBC/NoPadding", SKB);
        skb.init(Cipher.ENCRYPT_MODE, importKey(random(16)));
        // 16 is the AES block size and so the length of the IV it generated.
        assertEquals(16, skb.getIV().length);
    }

    @Test
    public void rsaKeyUnwrappedSignsWhatTheJdkVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        byte[] aes = random(16);
        // the private key delivered encrypted under an AES key, padded with zeros to whole blocks
        byte[] pkcs8 = pair.getPrivate().getEncoded();
        Cipher jdk = Cipher.getInstance("AES/ECB/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aes, "AES"));
        // The length is rounded up to whole 16-byte blocks and copyOf fills the tail with zeros,
        // e.g. 1217 bytes becomes (1232 / 16) × 16 = 1232.
        byte[] wrapped = jdk.doFinal(Arrays.copyOf(pkcs8, (pkcs8.length + 15) / 16 * 16));

        Cipher unwrapper = Cipher.getInstance("AES/ECB/NoPadding", SKB);
        unwrapper.init(Cipher.UNWRAP_MODE, importKey(aes));
        PrivateKey key = (PrivateKey) unwrapper.unwrap(wrapped, "RSA", Cipher.PRIVATE_KEY);
        // The unwrapped private key gives out no encoded form, yet it can still sign below.
        assertNull(key.getEncoded());

        byte[] message = "Harbour Chase".getBytes("UTF-8");
        Signature pss = Signature.getInstance("SHA256withRSAandMGF1", SKB);
        pss.initSign(key);
        pss.update(message);
        Signature verifier = Signature.getInstance("RSASSA-PSS");
        // SHA-256 for both digest and MGF1, a 32-byte salt and trailer field 1: the verifier
        // accepts only with the parameters the provider's "SHA256withRSAandMGF1" uses.
        verifier.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        verifier.initVerify(pair.getPublic());
        verifier.update(message);
        assertTrue(verifier.verify(pss.sign()));

        // The same unwrapped key must also produce PKCS#1 v1.5 signatures.
        Signature pkcs1 = Signature.getInstance("SHA256withRSA", SKB);
        pkcs1.initSign(key);
        pkcs1.update(message);
        verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update(message);
        assertTrue(verifier.verify(pkcs1.sign()));
    }

    @Test
    public void secretKeyImportedExportedAndWrapped() throws Exception {
        byte[] raw = random(32);
        byte[] plain = random(32);
        Cipher jdk = Cipher.getInstance("AES/ECB/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
        byte[] encrypted = jdk.doFinal(plain);

        SecretKeyFactory factory = SecretKeyFactory.getInstance("AES", SKB);
        SecretKey imported = factory.generateSecret(new SecretKeySpec(raw, "AES"));
        // Exporting yields the provider's own spec class, which generateSecret takes back in the
        // next line.
        SkbExportedKeySpec exported = (SkbExportedKeySpec) factory.getKeySpec(imported, SkbExportedKeySpec.class);
        SecretKey reimported = factory.generateSecret(exported);
        // translateKey turns a plain JDK spec into a provider key with the same value.
        SecretKey translated = factory.translateKey(new SecretKeySpec(raw, "AES"));

        // a key wrapped under another one and unwrapped keeps its value
        SecretKey wrapping = importKey(random(16));
        Cipher wrapper = Cipher.getInstance("AES/CBC/ISO10126Padding", SKB);
        wrapper.init(Cipher.WRAP_MODE, wrapping);
        byte[] wrapped = wrapper.wrap(imported);
        // Unwrapping uses fresh random bytes as IV, not the IV the wrap generated, and the key
        // must still come back with its value.
        wrapper.init(Cipher.UNWRAP_MODE, wrapping, new IvParameterSpec(random(16)));
        Key unwrapped = wrapper.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
        assertEquals("AES", unwrapped.getAlgorithm());

        // All four routes must give a key that decrypts the JDK's ciphertext of the same raw
        // bytes.
        for (Key key : new Key[] {imported, reimported, translated, unwrapped}) {
            Cipher skb = Cipher.getInstance("AES/ECB/NoPadding", SKB);
            skb.init(Cipher.DECRYPT_MODE, key);
            assertArrayEquals(plain, skb.doFinal(encrypted));
        }
    }

    @Test
    public void ecKeyPairGeneratedSignsWhatTheJdkVerifies() throws Exception {
        // Covers P-256 and P-521; the size goes through initialize(int).
        for (int size : new int[] {256, 521}) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", SKB);
            generator.initialize(size);
            KeyPair pair = generator.generateKeyPair();
            byte[] message = random(100);
            Signature signer = Signature.getInstance("SHA256withECDSA", SKB);
            signer.initSign(pair.getPrivate());
            signer.update(message);
            byte[] signature = signer.sign();
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(pair.getPublic());
            verifier.update(message);
            assertTrue("P-" + size, verifier.verify(signature));
        }
    }

    @Test
    public void wrongKeysAndParametersAreRefused() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding", SKB);
        // A plain SecretKeySpec is refused here, not converted; only keys from the provider's
        // factory pass.
        expect("Unsupported key class", () -> cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(random(16), "AES")));
        // 20 bytes × 8 = 160 bits, not an AES key size.
        expect("Invalid AES key size: 160", () -> cipher.init(Cipher.ENCRYPT_MODE, importKey(random(20))));
        expect("Unsupported padding for AES transformation", () -> Cipher.getInstance("AES/ECB/PKCS5Padding", SKB).init(Cipher.ENCRYPT_MODE, importKey(random(16))));
        expect("No IV specified for decryption", () -> Cipher.getInstance("AES/CBC/NoPadding", SKB).init(Cipher.DECRYPT_MODE, importKey(random(16))));
        expect("Unsupported cipher transformation for ENCRYPT_MODE", () -> Cipher.getInstance("RSA", SKB).init(Cipher.ENCRYPT_MODE, importKey(random(16))));
        // Only single-shot doFinal is accepted; update is refused.
        expect("Multi-part encryption/decryption not supported", () -> {
            cipher.init(Cipher.ENCRYPT_MODE, importKey(random(16)));
            cipher.update(random(16));
        });
        expect("Unsupported key algorithm: DES", () -> SecretKeyFactory.getInstance("AES", SKB).generateSecret(new SecretKeySpec(random(8), "DES")));
        // The provider signs with ECDSA but refuses to verify.
        expect("Verification not supported", () -> Signature.getInstance("SHA256withECDSA", SKB)
                .initVerify(KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic()));
        expect("Failed to generate key pair", () -> {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", SKB);
            // Initialising with 192 passes, and the error only comes from generateKeyPair.
            generator.initialize(192);
            generator.generateKeyPair();
        });
        // Unlike EC, DH is refused already at initialize.
        expect("Operation not supported for algorithm: DH", () -> KeyPairGenerator.getInstance("DH", SKB).initialize(2048));
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes when the message appears anywhere in the exception's cause chain. fail throws
     * AssertionError, which is not an Exception, so a call that throws nothing escapes the catch
     * and fails the test.
     */
    private static void expect(String message, Call call) {
        try {
            call.run();
            fail("no error: " + message);
        } catch (Exception e) {
            StringBuilder messages = new StringBuilder();
            // Messages from every level are joined, so the failure text shows the whole chain.
            for (Throwable t = e; t != null; t = t.getCause()) {
                messages.append(t.getMessage()).append(" / ");
            }
            assertTrue(messages.toString(), messages.toString().contains(message));
        }
    }
}
