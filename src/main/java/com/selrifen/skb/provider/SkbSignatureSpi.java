/*
 * Creates RSA, RSA-PSS and ECDSA signatures with private keys held by the engine; verification is
 * rejected. The algorithm name given at construction selects entries in static tables: the engine
 * signature algorithm, the digest and the digest length. engineSetParameter may store EC
 * parameters, and engineInitSign then builds an engine sign transform from the key plus any
 * extension parameters. engineUpdate streams data into that transform, and engineSign reads the
 * result, re-encoding raw ECDSA output as a DER sequence of two integers. The transform and the EC
 * parameters are per-instance state shared by these calls, so their order matters.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;
import com.selrifen.skb.Transform;
import com.selrifen.skb.parameters.EccParameters;
import com.selrifen.skb.parameters.RsaPssParameters;
import com.selrifen.skb.parameters.SignExtendedParameters;
import com.selrifen.skb.parameters.SignTransformParametersEx;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class SkbSignatureSpi extends SignatureSpi {

    private final Algo algorithm;
    private final DigestAlgo digestAlgorithm;
    private EccParameters ecParams;
    private Transform transform;

    /**
     * Membership in these two sets decides which extension engineInitSign attaches and whether
     * engineSign DER-encodes the output; plain RSA algorithms are in neither set.
     */
    private static final Set<SkbSignatureSpi.Algo> RSA_PSS_ALGS = new HashSet<SkbSignatureSpi.Algo>();
    private static final Set<SkbSignatureSpi.Algo> EC_ALGS = new HashSet<SkbSignatureSpi.Algo>();
    /**
     * Every Algo constant has an entry here and in DIGEST_ALGORITHM_MAP, so lookups by a valid
     * algorithm never return null. ECDSA is filed under the same SHA-1 entries as SHA1WITHECDSA in
     * both tables.
     */
    private static final Map<SkbSignatureSpi.Algo, Transform.SignatureAlgorithm> SKB_ALGORITHM_MAP = new HashMap<SkbSignatureSpi.Algo, Transform.SignatureAlgorithm>();
    private static final Map<SkbSignatureSpi.Algo, SkbSignatureSpi.DigestAlgo> DIGEST_ALGORITHM_MAP = new HashMap<SkbSignatureSpi.Algo, SkbSignatureSpi.DigestAlgo>();
    /**
     * Digest output sizes in bytes, e.g. SHA256 gives 32. This table is read only for the MGF1
     * algorithms, and none of those uses NONE.
     */
    private static final Map<SkbSignatureSpi.DigestAlgo, Integer> DIGEST_LENGTH_MAP = new HashMap<SkbSignatureSpi.DigestAlgo, Integer>();

    static {
        RSA_PSS_ALGS.add(Algo.SHA1WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.SHA224WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.SHA256WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.SHA384WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.SHA512WITHRSAANDMGF1);
        RSA_PSS_ALGS.add(Algo.MD5WITHRSAANDMGF1);

        EC_ALGS.add(Algo.ECDSA);
        EC_ALGS.add(Algo.NONEWITHECDSA);
        EC_ALGS.add(Algo.SHA1WITHECDSA);
        EC_ALGS.add(Algo.SHA224WITHECDSA);
        EC_ALGS.add(Algo.SHA256WITHECDSA);
        EC_ALGS.add(Algo.SHA384WITHECDSA);
        EC_ALGS.add(Algo.SHA512WITHECDSA);
        EC_ALGS.add(Algo.MD5WITHECDSA);

        SKB_ALGORITHM_MAP.put(Algo.SHA1WITHRSAANDMGF1, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA1);
        SKB_ALGORITHM_MAP.put(Algo.SHA224WITHRSAANDMGF1, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA224);
        SKB_ALGORITHM_MAP.put(Algo.SHA256WITHRSAANDMGF1, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA256);
        SKB_ALGORITHM_MAP.put(Algo.SHA384WITHRSAANDMGF1, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA384);
        SKB_ALGORITHM_MAP.put(Algo.SHA512WITHRSAANDMGF1, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA512);
        SKB_ALGORITHM_MAP.put(Algo.MD5WITHRSAANDMGF1, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_PSS_MD5);

        SKB_ALGORITHM_MAP.put(Algo.NONEWITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA);
        SKB_ALGORITHM_MAP.put(Algo.SHA1WITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA1);
        SKB_ALGORITHM_MAP.put(Algo.SHA224WITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA224);
        SKB_ALGORITHM_MAP.put(Algo.SHA256WITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA256);
        SKB_ALGORITHM_MAP.put(Algo.SHA384WITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA384);
        SKB_ALGORITHM_MAP.put(Algo.SHA512WITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_SHA512);
        SKB_ALGORITHM_MAP.put(Algo.MD5WITHRSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_RSA_MD5);

        SKB_ALGORITHM_MAP.put(Algo.ECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA1);
        SKB_ALGORITHM_MAP.put(Algo.NONEWITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA);
        SKB_ALGORITHM_MAP.put(Algo.SHA1WITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA1);
        SKB_ALGORITHM_MAP.put(Algo.SHA224WITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA224);
        SKB_ALGORITHM_MAP.put(Algo.SHA256WITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA256);
        SKB_ALGORITHM_MAP.put(Algo.SHA384WITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA384);
        SKB_ALGORITHM_MAP.put(Algo.SHA512WITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_SHA512);
        SKB_ALGORITHM_MAP.put(Algo.MD5WITHECDSA, Transform.SignatureAlgorithm.SKB_SIGNATURE_ALGORITHM_ECDSA_MD5);

        DIGEST_ALGORITHM_MAP.put(Algo.NONEWITHRSA, DigestAlgo.NONE);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA1WITHRSA, DigestAlgo.SHA1);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA224WITHRSA, DigestAlgo.SHA224);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA256WITHRSA, DigestAlgo.SHA256);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA384WITHRSA, DigestAlgo.SHA384);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA512WITHRSA, DigestAlgo.SHA512);
        DIGEST_ALGORITHM_MAP.put(Algo.MD5WITHRSA, DigestAlgo.MD5);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA1WITHRSAANDMGF1, DigestAlgo.SHA1);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA224WITHRSAANDMGF1, DigestAlgo.SHA224);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA256WITHRSAANDMGF1, DigestAlgo.SHA256);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA384WITHRSAANDMGF1, DigestAlgo.SHA384);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA512WITHRSAANDMGF1, DigestAlgo.SHA512);
        DIGEST_ALGORITHM_MAP.put(Algo.MD5WITHRSAANDMGF1, DigestAlgo.MD5);
        DIGEST_ALGORITHM_MAP.put(Algo.ECDSA, DigestAlgo.SHA1);
        DIGEST_ALGORITHM_MAP.put(Algo.NONEWITHECDSA, DigestAlgo.NONE);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA1WITHECDSA, DigestAlgo.SHA1);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA224WITHECDSA, DigestAlgo.SHA224);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA256WITHECDSA, DigestAlgo.SHA256);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA384WITHECDSA, DigestAlgo.SHA384);
        DIGEST_ALGORITHM_MAP.put(Algo.SHA512WITHECDSA, DigestAlgo.SHA512);
        DIGEST_ALGORITHM_MAP.put(Algo.MD5WITHECDSA, DigestAlgo.MD5);

        DIGEST_LENGTH_MAP.put(DigestAlgo.NONE, 0);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA1, 20);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA224, 28);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA256, 32);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA384, 48);
        DIGEST_LENGTH_MAP.put(DigestAlgo.SHA512, 64);
        DIGEST_LENGTH_MAP.put(DigestAlgo.MD5, 16);
    }

    public SkbSignatureSpi(String algName) {
        SkbIntegrity.selfIntegrityChecking();
        // Upper-casing makes the name case-insensitive, so "SHA256withECDSA" selects
        // SHA256WITHECDSA; an unknown name makes valueOf throw IllegalArgumentException.
        algorithm = Algo.valueOf(algName.toUpperCase());
        digestAlgorithm = DIGEST_ALGORITHM_MAP.get(algorithm);
    }

    @Override
    public Object engineGetParameter(String param) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineInitSign(PrivateKey key) throws InvalidKeyException {
        // Only SkbPrivateKey is accepted, because its secure data is what the sign transform is
        // built from.
        SkbSecureKey skbKey;
        if (key instanceof SkbPrivateKey) {
            skbKey = (SkbPrivateKey) key;
        } else {
            throw new InvalidKeyException("Unsupported private key class: " + key.getClass());
        }
        SignTransformParametersEx signTransformParams =
                new SignTransformParametersEx(SKB_ALGORITHM_MAP.get(algorithm), skbKey.getSecureData(), null);
        SignExtendedParameters extendedParams;
        // For MGF1 algorithms the digest length goes into RsaPssParameters, e.g. 32 for
        // SHA256WITHRSAANDMGF1 and 20 for SHA1WITHRSAANDMGF1.
        if (RSA_PSS_ALGS.contains(algorithm)) {
            extendedParams = new RsaPssParameters(DIGEST_LENGTH_MAP.get(digestAlgorithm), null);
            signTransformParams.setExtension(extendedParams);
        } else if (EC_ALGS.contains(algorithm)) {
            // EC parameters stored by engineSetParameter take precedence, so that call must come
            // before this one to have any effect.
            extendedParams = ecParams;
            if (ecParams == null) {
                // Without stored parameters, the curve size is inferred from the key size in bytes
                // times 8. For example, a 32-byte key gives 256, and a 66-byte key gives 528,
                // which becomes 521. A size of 0 leaves nothing to infer from.
                int keyBitSize = skbKey.getSize() * 8;
                if (keyBitSize == 0) {
                    throw new InvalidKeyException("Failed to init signature: EC parameters not set");
                } else {
                    //overlay ECC521 and ECC528
                    if (keyBitSize == 528) {
                        keyBitSize = 521;
                    }
                    extendedParams = new SkbEcParameterSpec(keyBitSize).getEccParameters();
                }
            }
            signTransformParams.setExtension(extendedParams);
        }
        try {
            // A new transform replaces the field, so after re-initialising, data added before is
            // no longer used by this object. Engine failures come back as RuntimeException, not
            // InvalidKeyException.
            transform = Engine.createTransform(Transform.TransformType.SKB_TRANSFORM_TYPE_SIGN, signTransformParams);
        } catch (Exception e) {
            throw new RuntimeException("Failed to init signature", e);
        }
    }

    @Override
    public void engineInitVerify(PublicKey key) {
        throw new UnsupportedOperationException("Verification not supported");
    }

    @Override
    public void engineSetParameter(String param, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        // Parameters are accepted only for EC algorithms and only as SkbEcParameterSpec. Just the
        // extracted EccParameters are kept, for the next engineInitSign.
        if (EC_ALGS.contains(algorithm) && (params instanceof SkbEcParameterSpec)) {
            ecParams = ((SkbEcParameterSpec) params).getEccParameters();
        } else {
            throw new InvalidAlgorithmParameterException("Parameters not supported for algorithm: " + algorithm);
        }
    }

    @Override
    public byte[] engineSign() throws SignatureException {
        try {
            // The call with null asks for the required length, and the second call fills a buffer
            // of that size. If engineInitSign never ran, transform is null and the resulting
            // exception is reported as SignatureException.
            int outputLength = transform.getOutput(null);
            byte[] signature = new byte[outputLength];
            transform.getOutput(signature);
            // Engine ECDSA output is r followed by s as raw bytes; DerEncoder turns it into the
            // DER sequence form that JCA ECDSA signatures use.
            if (EC_ALGS.contains(algorithm)) {
                signature = DerEncoder.encodeSignature(signature);
            }
            return signature;
        } catch (Exception ex) {
            throw new SignatureException("Failed to sign data", ex);
        }
    }

    @Override
    public void engineUpdate(byte value) throws SignatureException {
        try {
            // The byte is put in a one-element array because the transform's input method takes
            // arrays.
            byte[] buf = new byte[1];
            buf[0] = value;
            transform.addBytes(buf);
        } catch (Exception ex) {
            throw new SignatureException(ex);
        }
    }

    @Override
    public void engineUpdate(byte[] buf, int part, int len) throws SignatureException {
        try {
            // The JCA offset and length pass straight through, so only buf[part] to buf[part + len
            // - 1] are signed.
            transform.addBytes(buf, part, len);
        } catch (Exception ex) {
            throw new SignatureException(ex);
        }
    }

    @Override
    public boolean engineVerify(byte[] signature) {
        throw new UnsupportedOperationException("Verification not supported");
    }

    /**
     * NONE is the digest entry for NONEWITHRSA and NONEWITHECDSA.
     */
    public enum DigestAlgo {
        NONE,
        SHA1,
        SHA224,
        SHA256,
        SHA384,
        SHA512,
        MD5
    }

    public enum Algo {
        NONEWITHRSA,
        SHA1WITHRSA,
        SHA224WITHRSA,
        SHA256WITHRSA,
        SHA384WITHRSA,
        SHA512WITHRSA,
        MD5WITHRSA,
        SHA1WITHRSAANDMGF1,
        SHA224WITHRSAANDMGF1,
        SHA256WITHRSAANDMGF1,
        SHA384WITHRSAANDMGF1,
        SHA512WITHRSAANDMGF1,
        MD5WITHRSAANDMGF1,
        ECDSA,
        NONEWITHECDSA,
        SHA1WITHECDSA,
        SHA224WITHECDSA,
        SHA256WITHECDSA,
        SHA384WITHECDSA,
        SHA512WITHECDSA,
        MD5WITHECDSA
    }

    /**
     * The DER encode class to encode SKB native code's output to JAVA format.
     */
    public final static class DerEncoder {
        private DerEncoder() {
        }

        /**
         * Splits the input into two equal halves, r then s, reads each as an unsigned big-endian
         * integer, and writes SEQUENCE { INTEGER r, INTEGER s }. For example, with a 64-byte input
         * each half is 32 bytes. If r's top bit is set it encodes to 33 bytes and s to 32, giving
         * lenDER = 2 + 34 + 33 = 69 and a 71-byte output.
         */
        public static byte[] encodeSignature(byte[] ieee) {
            int size = ieee.length / 2;
            byte[] buf = new byte[size];
            System.arraycopy(ieee, 0, buf, 0, size);
            BigInteger r = new BigInteger(1, buf);
            System.arraycopy(ieee, size, buf, 0, size);
            BigInteger s = new BigInteger(1, buf);

            // toByteArray gives the minimal two's-complement form. It drops leading zero bytes and
            // adds a 0x00 when the high bit is set, which keeps each INTEGER positive.
            byte[] rBytes = r.toByteArray();
            byte[] sBytes = s.toByteArray();

            // The 2 counts the two INTEGER tag bytes; each getLenDER term covers one integer's
            // length field plus its content.
            int lenDER = 2 +
                    getLenDER(rBytes.length) +
                    getLenDER(sBytes.length);

            // Total size: the sequence tag plus the encoded length and content of the sequence
            byte[] output = new byte[getLenDER(lenDER) + 1];
            int index = 0;

            // Sequence tag
            output[index++] = (byte) 0x30;
            // Write length
            index = copyLenToDER(output, index, lenDER);

            // Integer tag
            output[index++] = (byte) 0x02;
            // Write length
            index = copyLenToDER(output, index, rBytes.length);
            // Copy content
            System.arraycopy(rBytes, 0, output, index, rBytes.length);
            index += rBytes.length;

            // Integer tag
            output[index++] = (byte) 0x02;
            // Write length
            index = copyLenToDER(output, index, sBytes.length);
            // Copy content
            System.arraycopy(sBytes, 0, output, index, sBytes.length);

            return output;
        }

        /**
         * Returns the content size plus its length field. The field is one byte for sizes up to
         * 127, otherwise one prefix byte plus one byte per base-256 digit. For 69 it returns 70;
         * for 300 the loop runs twice, giving 300 + 1 + 2 = 303.
         */
        private static int getLenDER(int contentLength) {
            int ret = contentLength + 1;
            if (contentLength > 127) {
                int i = contentLength;
                while (i > 0) {
                    i /= 256;
                    ret++;
                }
            }
            return ret;
        }

        /**
         * Writes a DER length at offset and returns the next free index. Short lengths take one
         * byte. Longer ones take a 0x8N prefix followed by N big-endian bytes: for 136, cntBytes
         * is 2, so it writes 0x81 then 0x88 and returns offset + 2.
         */
        private static int copyLenToDER(byte[] output, int offset, int len) {
            if (len < 127) {
                output[offset++] = (byte) len;
                return offset;
            } else {

                // getLenDER returns len plus the length-field size, so subtracting len leaves the
                // field size including its prefix byte.
                int cntBytes = getLenDER(len) - len;
                output[offset] = (byte) (0x80 + cntBytes - 1);
                // length bytes are written big-endian, from the last one back to offset + 1
                int i = offset + cntBytes - 1;
                do {
                    output[i] = (byte) len;
                    len /= 256;
                    i--;
                } while (i > offset);

                return offset + cntBytes;
            }
        }
    }

}
