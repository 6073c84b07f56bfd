/*
 * Stand-in for the secure key box engine (the native engine cannot run here): a software engine
 * that keeps its data in the clear and hands the cryptography on to the JDK's providers.
 */
package com.selrifen.skb;

import com.selrifen.skb.parameters.AesUnwrapParameters;
import com.selrifen.skb.parameters.CipherParameters;
import com.selrifen.skb.parameters.EccParameters;
import com.selrifen.skb.parameters.SignTransformParametersEx;
import com.selrifen.skb.parameters.WrappingParameters;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

public final class Engine {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Engine() {
    }

    public static byte[] getRandomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** A new EC key pair on the curve of the parameters. */
    public static SecureData generateSecureData(SecureData.DataType type, EccParameters parameters) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec(parameters.getCurveName()), RANDOM);
        KeyPair pair = generator.generateKeyPair();
        return new SecureData(null, pair.getPrivate(), pair.getPublic());
    }

    public static SecureData createDataFromExported(byte[] exported) {
        return new SecureData(exported.clone(), null, null);
    }

    /**
     * Data from its plain form (algorithm NULL) or unwrapped with the key: AES-CBC data carries its
     * IV in its first block.
     */
    public static SecureData createDataFromWrapped(byte[] data, SecureData.DataType type, SecureData.DataFormat format,
                                                   Cipher.CipherAlgorithm algorithm, WrappingParameters parameters,
                                                   SecureData unwrappingKey) throws GeneralSecurityException {
        byte[] plain = data;
        if (algorithm != Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NULL) {
            boolean cbc = algorithm.name().endsWith("_CBC");
            boolean padded = parameters instanceof AesUnwrapParameters
                    && ((AesUnwrapParameters) parameters).padding == Cipher.CbcPadding.SKB_CBC_PADDING_TYPE_XMLENC;
            plain = Cipher.jdkCipher(algorithm, padded, javax.crypto.Cipher.DECRYPT_MODE, unwrappingKey,
                    cbc ? Arrays.copyOf(data, 16) : null).doFinal(data, cbc ? 16 : 0, data.length - (cbc ? 16 : 0));
        }
        switch (format) {
            case SKB_DATA_FORMAT_PKCS8:
                // the DER length of the key's sequence, so that padding after it is left out
                int length = (plain[1] & 0x80) == 0 ? 2 + plain[1] : 2 + (plain[1] & 0x7f) + new BigInteger(1, Arrays.copyOfRange(plain, 2, 2 + (plain[1] & 0x7f))).intValue();
                return new SecureData(null, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Arrays.copyOf(plain, length))), null);
            case SKB_DATA_FORMAT_ECC_BINARY:
                AlgorithmParameters curve = AlgorithmParameters.getInstance("EC");
                curve.init(new ECGenParameterSpec(new EccParameters(plain.length == 66 ? 521 : plain.length * 8).getCurveName()));
                return new SecureData(null, KeyFactory.getInstance("EC").generatePrivate(
                        new ECPrivateKeySpec(new BigInteger(1, plain), curve.getParameterSpec(ECParameterSpec.class))), null);
            default:
                return new SecureData(plain, null, null);
        }
    }

    public static Cipher createCipher(Cipher.CipherAlgorithm algorithm, Cipher.CipherDirection direction, int flags,
                                      CipherParameters parameters, SecureData key) throws GeneralSecurityException {
        return new Cipher(algorithm, direction, key);
    }

    public static Transform createTransform(Transform.TransformType type, SignTransformParametersEx parameters) throws GeneralSecurityException {
        return new Transform(parameters);
    }
}
