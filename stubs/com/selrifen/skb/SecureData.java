/*
 * Stand-in for the secure key box engine's protected data (the native engine cannot run here): the
 * data is held in the clear, as bytes or as a JDK private key with its public key.
 */
package com.selrifen.skb;

import com.selrifen.skb.parameters.AesWrapParameters;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;

public final class SecureData {
    public enum DataType {
        SKB_DATA_TYPE_BYTES,
        SKB_DATA_TYPE_RSA_PRIVATE_KEY,
        SKB_DATA_TYPE_ECC_PRIVATE_KEY
    }

    public enum DataFormat {
        SKB_DATA_FORMAT_RAW,
        SKB_DATA_FORMAT_PKCS8,
        SKB_DATA_FORMAT_ECC_BINARY
    }

    final byte[] bytes;
    final PrivateKey privateKey;
    private final PublicKey publicKey;

    SecureData(byte[] bytes, PrivateKey privateKey, PublicKey publicKey) {
        this.bytes = bytes;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    /** The size of the data, or of the key's modulus or field, in bytes. */
    public int getSize() {
        if (privateKey instanceof RSAPrivateKey) {
            return (((RSAPrivateKey) privateKey).getModulus().bitLength() + 7) / 8;
        }
        if (privateKey instanceof ECPrivateKey) {
            return (((ECPrivateKey) privateKey).getParams().getCurve().getField().getFieldSize() + 7) / 8;
        }
        return bytes.length;
    }

    /** The public key of a generated key pair, else null. */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /** The data in the engine's export form. */
    public byte[] export() {
        return plain().clone();
    }

    /** Wraps this data with an AES key: AES key wrap (NIST), else AES-CBC with XML encryption's padding and the IV in front. */
    public byte[] wrap(Cipher.CipherAlgorithm algorithm, AesWrapParameters parameters, SecureData wrappingKey) throws GeneralSecurityException {
        if (algorithm == Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NIST_AES) {
            return Cipher.jdkCipher(algorithm, false, javax.crypto.Cipher.ENCRYPT_MODE, wrappingKey, null).doFinal(plain());
        }
        byte[] iv = parameters == null ? Engine.getRandomBytes(16) : parameters.iv;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv, 0, iv.length);
        byte[] wrapped = Cipher.jdkCipher(algorithm, true, javax.crypto.Cipher.ENCRYPT_MODE, wrappingKey, iv).doFinal(plain());
        out.write(wrapped, 0, wrapped.length);
        return out.toByteArray();
    }

    /** Bytes as held; an RSA key in PKCS#8; an EC key as its private value over the field's length. */
    private byte[] plain() {
        if (privateKey instanceof ECPrivateKey) {
            byte[] value = ((ECPrivateKey) privateKey).getS().toByteArray();
            byte[] fixed = new byte[getSize()];
            int length = Math.min(value.length, fixed.length);
            System.arraycopy(value, value.length - length, fixed, fixed.length - length, length);
            return fixed;
        }
        return privateKey != null ? privateKey.getEncoded() : bytes;
    }
}
