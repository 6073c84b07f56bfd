/*
 * Turns key specs and foreign secret keys into SkbSecretKey objects backed by engine secure data,
 * and exports SkbSecretKey objects back as SkbExportedKeySpec. Each instance serves one algorithm
 * fixed at construction. Every import path except the DES and DESede ones first checks that the
 * key's algorithm name matches that algorithm. Plain key bytes go through
 * generateSecretKeyFromPlain, which asks the engine to take them as raw bytes with the null cipher
 * algorithm and no wrapping key.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.Cipher;
import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class SkbSecretKeyFactorySpi extends SecretKeyFactorySpi {

    private final Algo algorithm;
    /**
     * Raw is the only format accepted for plain key material; it is compared exactly for
     * SecretKeySpec and ignoring case in engineTranslateKey.
     */
    public static final String SECRET_KEY_FORMAT = "RAW";

    public SkbSecretKeyFactorySpi(String algName) {
        SkbIntegrity.selfIntegrityChecking();
        algorithm = Algo.valueOf(algName.toUpperCase());
    }

    /**
     * Names are compared after upper-casing, so "HmacSHA256" matches an instance made for
     * HMACSHA256. A null name, or one outside Algo, makes toUpperCase or valueOf throw, and that
     * is caught and reported as the same InvalidKeySpecException as a mismatch.
     */
    private void checkKeySpecAlgorithm(String keyAlgorithm) throws InvalidKeySpecException {
        boolean matches = false;
        try {
            if (algorithm == Algo.valueOf(keyAlgorithm.toUpperCase())) {
                matches = true;
            }
        } catch (Exception e) {
            matches = false;
        }
        if (!matches) {
            throw new InvalidKeySpecException("Unsupported key algorithm: " + keyAlgorithm);
        }
    }

    /**
     * The parameter shadows the field, so the caller chooses the name stored on the new key.
     * Engine failures surface as InvalidKeySpecException with the cause kept.
     */
    private SecretKey generateSecretKeyFromPlain(String algorithm, byte[] keyMaterial) throws InvalidKeySpecException {
        try {
            SecureData data = Engine.createDataFromWrapped(keyMaterial, SecureData.DataType.SKB_DATA_TYPE_BYTES, SecureData.DataFormat.SKB_DATA_FORMAT_RAW, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NULL, null, null);
            return new SkbSecretKey(algorithm, data);
        } catch (Exception ex) {
            throw new InvalidKeySpecException("Failed to import secret key", ex);
        }
    }

    @Override
    public SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        // Exported specs are tried first; their encoded bytes go straight to the SkbSecretKey
        // constructor rather than through the engine import used for plain bytes.
        if (keySpec instanceof SkbExportedKeySpec) {
            try {
                SkbExportedKeySpec skbKeySpec = (SkbExportedKeySpec) keySpec;
                checkKeySpecAlgorithm(skbKeySpec.getAlgorithm());
                return new SkbSecretKey(skbKeySpec.getAlgorithm(), skbKeySpec.getEncoded());
            } catch (Exception ex) {
                throw new InvalidKeySpecException("Failed to import secret key", ex);
            }
        }

        if (keySpec instanceof SecretKeySpec) {
            SecretKeySpec plainKeySpec = (SecretKeySpec) keySpec;
            if (SECRET_KEY_FORMAT.equals(plainKeySpec.getFormat())) {
                SecretKey key;
                checkKeySpecAlgorithm(plainKeySpec.getAlgorithm());
                // The stored name is the instance's upper-case one, e.g. "AES" even when the spec
                // said "aes".
                key = generateSecretKeyFromPlain(algorithm.toString(), plainKeySpec.getEncoded());
                return key;
            } else {
                throw new InvalidKeySpecException("Unsupported SecretKeySpec format: " + plainKeySpec.getFormat());
            }
        }

        // DESKeySpec and DESedeKeySpec carry no algorithm name, so only the instance's algorithm
        // guards these paths. The imported bytes are the first 8 or 24 bytes of the spec's array.
        if (algorithm == Algo.DES && keySpec instanceof DESKeySpec) {
            byte[] key = ((DESKeySpec) keySpec).getKey();
            return generateSecretKeyFromPlain(algorithm.toString(), key);
        }

        if (algorithm == Algo.DESEDE && keySpec instanceof DESedeKeySpec) {
            byte[] key = ((DESedeKeySpec) keySpec).getKey();
            return generateSecretKeyFromPlain(algorithm.toString(), key);
        }

        throw new InvalidKeySpecException("Unsupported keySpec: " + keySpec.getClass());
    }

    @Override
    public KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        // The only spec produced is SkbExportedKeySpec, and only from an SkbSecretKey whose
        // algorithm matches this instance; the key itself performs the export.
        if (SkbExportedKeySpec.class.equals(keySpec) && key instanceof SkbSecretKey) {
            checkKeySpecAlgorithm(key.getAlgorithm());
            try {
                return new SkbExportedKeySpec(key.getAlgorithm(), ((SkbSecretKey) key).exportKey());
            } catch (Exception ex) {
                throw new InvalidKeySpecException("Failed to export key", ex);
            }
        } else {
            String errorMessage =
                    "Cannot convert key " + key.getClass() + " to key spec " + keySpec;
            throw new InvalidKeySpecException(errorMessage);
        }
    }

    @Override
    public SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        // A null key or an SkbSecretKey is returned as is. Any other key must expose raw encoded
        // bytes, which are imported under the key's own algorithm name, not this instance's.
        if (key == null || key instanceof SkbSecretKey) {
            return key;
        }
        if (!SECRET_KEY_FORMAT.equalsIgnoreCase(key.getFormat())) {
            throw new InvalidKeyException("Unsupported key format: " + key.getFormat());
        }
        byte[] encoded = key.getEncoded();
        if (encoded == null) {
            throw new InvalidKeyException("Key does not export encoding: " + key.getClass());
        }
        try {
            checkKeySpecAlgorithm(key.getAlgorithm());
            return generateSecretKeyFromPlain(key.getAlgorithm(), encoded);
        } catch (Exception ex) {
            throw new InvalidKeyException(ex);
        }
    }

    /**
     * Algorithms supported by this class.
     */
    public enum Algo {
        AES,
        DES,
        DESEDE,
        HMACSHA1,
        HMACSHA224,
        HMACSHA256,
        HMACSHA384,
        HMACSHA512,
        HMACMD5
    }
}
