/*
 * Robolectric tests that hold the SDK's own codecs to the JDK: WelmelixEncrypter to
 * AES/CBC/PKCS5Padding, Base64Codec and Base64Coder to java.util.Base64, and RsaPssSigner to
 * SunRsaSign's RSASSA-PSS in both directions. WelmelixUtil.matchesWildcard is checked on its own.
 */
package com.welmelix.widevinelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The SDK's encrypter, Base64 codecs and RSA-PSS signer against the JDK's own, and its wildcard match. */
@RunWith(RobolectricTestRunner.class)
public class CodecsTest {

    @Test
    public void encrypterMatchesAesCbcOfTheJdk() throws Exception {
        // 32 ASCII characters make an AES-256 key; the 16-character IV is one block.
        String key = "0123456789abcdef0123456789abcdef";
        String iv = "0123456789abcdef";
        String plain = "{\"user_id\":\"u\",\"cid\":\"c\",\"oid\":\"o\"}";
        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        String expected = Base64.getEncoder().encodeToString(jdk.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        WelmelixEncrypter encrypter = new WelmelixEncrypter(key, iv);
        assertEquals(expected, encrypter.encrypt(plain));
        assertEquals(plain, encrypter.decrypt(expected));
    }

    @Test
    public void base64CodecsMatchTheJdk() throws Exception {
        // The fixed seed 7 makes the data repeatable, and lengths 0 to 69 hit every length mod 3,
        // so inputs that need no, one or two '=' characters all appear.
        Random random = new Random(7);
        for (int length = 0; length < 70; length++) {
            byte[] data = new byte[length];
            random.nextBytes(data);
            String jdk = Base64.getEncoder().encodeToString(data);
            assertEquals(jdk, Base64Codec.encode(data));
            assertArrayEquals(data, Base64Codec.decode(jdk));
            // Base64Coder works on byte arrays, so its output is read back as US-ASCII.
            assertEquals(jdk, new String(Base64Coder.encode(data), StandardCharsets.US_ASCII));
            assertArrayEquals(data, Base64Coder.decode(jdk.getBytes(StandardCharsets.US_ASCII)));
        }
        assertTrue(Base64Coder.isBase64("QUJD".getBytes()));
        // 0xC3 is negative as a signed byte and must be rejected.
        assertFalse("a byte above 127 is no Base64 character", Base64Coder.isBase64Char((byte) 0xC3));
        // A single bad byte makes the whole array fail.
        assertFalse(Base64Coder.isBase64(new byte[] {'Q', 'U', (byte) 0xC3, '='}));
    }

    @Test
    public void wildcardPatternsMatchTheWholeString() {
        // The text comes first and the pattern second; a match must cover the whole text, so the
        // ".bak" suffix fails.
        assertTrue(WelmelixUtil.matchesWildcard("stream.mpd", "stream.mpd"));
        assertFalse(WelmelixUtil.matchesWildcard("old-stream.mpd.bak", "stream.mpd"));
        // '*' also matches across '/'.
        assertTrue(WelmelixUtil.matchesWildcard("dash/stream.mpd", "*.mpd"));
        assertFalse(WelmelixUtil.matchesWildcard("dash/stream.mpd.bak", "*.mpd"));
        assertTrue(WelmelixUtil.matchesWildcard("seg-1.m4s", "seg-*"));
        assertFalse(WelmelixUtil.matchesWildcard("init-seg-1.m4s", "seg-*"));
        assertTrue(WelmelixUtil.matchesWildcard("seg-12.m4s", "seg*.m4s"));
        // '*' must take in the first ".m4s" so that the pattern's ".m4s" matches at the end.
        assertTrue(WelmelixUtil.matchesWildcard("a.m4s.m4s", "a*.m4s"));
    }

    @Test
    public void rsaPssSignaturesInteroperateWithTheJdk() throws Exception {
        byte[] data = "licence request".getBytes(StandardCharsets.UTF_8);
        // 1025 bits is one past a byte boundary; PSS encodes into modulus bits minus one, so the
        // encoded message is one byte shorter than the modulus.
        for (int bits : new int[] {1024, 1025, 2048}) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            generator.initialize(bits);
            KeyPair keys = generator.generateKeyPair();
            // Confirms the generator produced exactly the requested modulus size.
            assertEquals(bits, ((RSAPublicKey) keys.getPublic()).getModulus().bitLength());
            RsaPssSigner signer = new RsaPssSigner();
            signer.setPrivateKey((RSAPrivateKey) keys.getPrivate());
            signer.setPublicKey((RSAPublicKey) keys.getPublic());
            // A 20-byte salt matches the SHA-1 parameters the JDK side is given.
            signer.setSaltLength(20);

            Signature jdk = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
            jdk.setParameter(new PSSParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, 20, 1));
            jdk.initVerify(keys.getPublic());
            jdk.update(data);
            assertTrue(bits + "-bit key: the JDK verifies the SDK's signature", jdk.verify(signer.sign(data)));

            // The same Signature object is re-initialised to sign with the parameters set above.
            jdk.initSign(keys.getPrivate());
            jdk.update(data);
            assertTrue(bits + "-bit key: the SDK verifies the JDK's signature", signer.verify(data, jdk.sign()));
        }
    }
}
