/*
 * Stand-in for the secure key box engine's cipher (the native engine cannot run here): each
 * algorithm is handed on to the JDK's providers. The proprietary CMLA schemes and EC ElGamal have
 * no JDK counterpart and are refused.
 */
package com.selrifen.skb;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Cipher {
    public enum CipherAlgorithm {
        SKB_CIPHER_ALGORITHM_NULL(null),
        SKB_CIPHER_ALGORITHM_AES_128_ECB("AES/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_192_ECB("AES/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_256_ECB("AES/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_128_CBC("AES/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_192_CBC("AES/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_256_CBC("AES/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_128_CTR("AES/CTR/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_192_CTR("AES/CTR/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_256_CTR("AES/CTR/NoPadding"),
        SKB_CIPHER_ALGORITHM_AES_CMLA(null),
        SKB_CIPHER_ALGORITHM_DES_ECB("DES/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_DES_CBC("DES/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_TRIPLE_DES_ECB("DESede/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_TRIPLE_DES_CBC("DESede/CBC/NoPadding"),
        SKB_CIPHER_ALGORITHM_RSA("RSA/ECB/NoPadding"),
        SKB_CIPHER_ALGORITHM_RSA_1_5("RSA/ECB/PKCS1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_CMLA(null),
        SKB_CIPHER_ALGORITHM_RSA_OAEP("RSA/ECB/OAEPWithSHA-1AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_MD5("RSA/ECB/OAEPWithMD5AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA224("RSA/ECB/OAEPWithSHA-224AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA256("RSA/ECB/OAEPWithSHA-256AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA384("RSA/ECB/OAEPWithSHA-384AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_RSA_OAEP_SHA512("RSA/ECB/OAEPWithSHA-512AndMGF1Padding"),
        SKB_CIPHER_ALGORITHM_ECC_ELGAMAL(null),
        SKB_CIPHER_ALGORITHM_NIST_AES("AES/KW/NoPadding");

        final String transformation;

        CipherAlgorithm(String transformation) {
            this.transformation = transformation;
        }
    }

    public enum CipherDirection {
        SKB_CIPHER_DIRECTION_ENCRYPT,
        SKB_CIPHER_DIRECTION_DECRYPT
    }

    public enum CbcPadding {
        SKB_CBC_PADDING_TYPE_NONE,
        SKB_CBC_PADDING_TYPE_XMLENC
    }

    private final CipherAlgorithm algorithm;
    private final CipherDirection direction;
    private final SecureData key;

    Cipher(CipherAlgorithm algorithm, CipherDirection direction, SecureData key) throws NoSuchAlgorithmException {
        jdkTransformation(algorithm, false);
        this.algorithm = algorithm;
        this.direction = direction;
        this.key = key;
    }

    public int processBuffer(byte[] in, int offset, int length, byte[] iv, byte[] out, int outOffset) throws GeneralSecurityException {
        javax.crypto.Cipher cipher = jdkCipher(algorithm, false, direction == CipherDirection.SKB_CIPHER_DIRECTION_ENCRYPT
                ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE, key, iv);
        return cipher.doFinal(in, offset, length, out, outOffset);
    }

    /** The JDK cipher doing an algorithm, with ISO 10126 padding (XML encryption's) in place of none when asked. */
    static javax.crypto.Cipher jdkCipher(CipherAlgorithm algorithm, boolean padded, int mode, SecureData key, byte[] iv) throws GeneralSecurityException {
        String transformation = jdkTransformation(algorithm, padded);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(transformation);
        Key jdkKey = key.privateKey != null ? key.privateKey : new SecretKeySpec(key.bytes, transformation.substring(0, transformation.indexOf('/')));
        cipher.init(mode, jdkKey, iv == null ? null : new IvParameterSpec(iv));
        return cipher;
    }

    private static String jdkTransformation(CipherAlgorithm algorithm, boolean padded) throws NoSuchAlgorithmException {
        if (algorithm.transformation == null) {
            throw new NoSuchAlgorithmException("Not available in this engine: " + algorithm);
        }
        return padded ? algorithm.transformation.replace("NoPadding", "ISO10126Padding") : algorithm.transformation;
    }
}
