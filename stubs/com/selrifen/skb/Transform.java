/*
 * Stand-in for the secure key box engine's transforms (the native engine cannot run here): a
 * signing transform handed on to the JDK's signatures. ECDSA gives the raw r and s, as the
 * engine does.
 */
package com.selrifen.skb;

import com.selrifen.skb.parameters.RsaPssParameters;
import com.selrifen.skb.parameters.SignTransformParametersEx;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

public final class Transform {
    public enum TransformType {
        SKB_TRANSFORM_TYPE_SIGN
    }

    public enum SignatureAlgorithm {
        SKB_SIGNATURE_ALGORITHM_RSA("NONEwithRSA"),
        SKB_SIGNATURE_ALGORITHM_RSA_SHA1("SHA1withRSA"),
        SKB_SIGNATURE_ALGORITHM_RSA_SHA224("SHA224withRSA"),
        SKB_SIGNATURE_ALGORITHM_RSA_SHA256("SHA256withRSA"),
        SKB_SIGNATURE_ALGORITHM_RSA_SHA384("SHA384withRSA"),
        SKB_SIGNATURE_ALGORITHM_RSA_SHA512("SHA512withRSA"),
        SKB_SIGNATURE_ALGORITHM_RSA_MD5("MD5withRSA"),
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA1("SHA-1"),
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA224("SHA-224"),
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA256("SHA-256"),
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA384("SHA-384"),
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_SHA512("SHA-512"),
        SKB_SIGNATURE_ALGORITHM_RSA_PSS_MD5("MD5"),
        SKB_SIGNATURE_ALGORITHM_ECDSA("NONEwithECDSAinP1363Format"),
        SKB_SIGNATURE_ALGORITHM_ECDSA_SHA1("SHA1withECDSAinP1363Format"),
        SKB_SIGNATURE_ALGORITHM_ECDSA_SHA224("SHA224withECDSAinP1363Format"),
        SKB_SIGNATURE_ALGORITHM_ECDSA_SHA256("SHA256withECDSAinP1363Format"),
        SKB_SIGNATURE_ALGORITHM_ECDSA_SHA384("SHA384withECDSAinP1363Format"),
        SKB_SIGNATURE_ALGORITHM_ECDSA_SHA512("SHA512withECDSAinP1363Format"),
        SKB_SIGNATURE_ALGORITHM_ECDSA_MD5("MD5withECDSAinP1363Format");

        /** The JDK signature, or for RSA-PSS its digest. */
        final String jdkName;

        SignatureAlgorithm(String jdkName) {
            this.jdkName = jdkName;
        }
    }

    private final Signature signature;
    private byte[] output;

    Transform(SignTransformParametersEx parameters) throws GeneralSecurityException {
        String name = parameters.algorithm.jdkName;
        if (parameters.getExtension() instanceof RsaPssParameters) {
            RsaPssParameters pss = (RsaPssParameters) parameters.getExtension();
            signature = Signature.getInstance("RSASSA-PSS");
            signature.setParameter(new PSSParameterSpec(name, "MGF1",
                    new MGF1ParameterSpec(pss.mgfDigest == null ? name : pss.mgfDigest), pss.saltLength, 1));
        } else {
            signature = Signature.getInstance(name);
        }
        signature.initSign(parameters.key.privateKey);
    }

    public void addBytes(byte[] data) throws GeneralSecurityException {
        addBytes(data, 0, data.length);
    }

    public void addBytes(byte[] data, int offset, int length) throws GeneralSecurityException {
        signature.update(data, offset, length);
    }

    /** The signature's size (buffer null), or the signature written to the buffer, which starts the next one. */
    public int getOutput(byte[] buffer) throws GeneralSecurityException {
        if (output == null) {
            output = signature.sign();
        }
        int size = output.length;
        if (buffer != null) {
            System.arraycopy(output, 0, buffer, 0, size);
            output = null;
        }
        return size;
    }
}
