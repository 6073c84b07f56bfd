/*
 * Generates EC, ECDH and DH key pairs whose private halves are built from engine secure data. The
 * constructor fixes the algorithm from a case-insensitive name, and an initialize call must then
 * store an EC or DH parameter spec before generateKeyPair reads it. For EC the engine creates the
 * private key and SkbEcPublicKeySpec derives the public key from it. For ECDH and DH the
 * private-key class is built from the stored spec and supplies its own public key.
 */
package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;
import com.selrifen.skb.parameters.EccParameters;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

final class SkbKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

    private SkbEcParameterSpec ecParamSpec;
    private SkbDhParameterSpec dhParamSpec;
    private final Algo algorithm;

    public SkbKeyPairGeneratorSpi(String algName) {
        SkbIntegrity.selfIntegrityChecking();
        // Upper-casing first means "ecdh" selects ECDH; any other name makes valueOf throw
        // IllegalArgumentException.
        algorithm = Algo.valueOf(algName.toUpperCase());
        ecParamSpec = null;
        dhParamSpec = null;
    }

    @Override
    public KeyPair generateKeyPair() {
        // Every failure here, including the unsupported-algorithm exception thrown in the else
        // branch, is rethrown as a RuntimeException carrying "Failed to generate key pair" and the
        // original cause.
        try {
            String algorithmName = algorithm.toString();
            if (algorithm == Algo.EC) {
                EccParameters eccParams = ecParamSpec.getEccParameters();
                SecureData secureKey = Engine.generateSecureData(SecureData.DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY, eccParams);
                SkbPrivateKey privateKey = new SkbPrivateKey(algorithmName, secureKey);
                SkbEcPublicKeySpec ecPublicKeySpec = new SkbEcPublicKeySpec(algorithmName, ecParamSpec, privateKey);
                return new KeyPair(ecPublicKeySpec.getPublicKey(), privateKey);
            }
            else if (algorithm == Algo.ECDH) {
                SkbEcdhPrivateKey privateKey = new SkbEcdhPrivateKey(algorithmName, ecParamSpec);
                return new KeyPair(privateKey.getPublicKey(), privateKey);
            }
            else if (algorithm == Algo.DH) {
                SkbDhPrivateKey privateKey = new SkbDhPrivateKey(algorithmName, dhParamSpec);
                return new KeyPair(privateKey.getPublicKey(), privateKey);
            }
            else
                throw new RuntimeException("Operation not supported for algorithm: " + algorithmName);

        } catch (Exception ex) {
            throw new RuntimeException("Failed to generate key pair", ex);
        }
    }

    @Override
    public void initialize(int keysize, SecureRandom random) {
        if (algorithm == Algo.EC || algorithm == Algo.ECDH) {
            // Only EC and ECDH can be set up from a bare size, which goes to SkbEcParameterSpec as
            // given; DH needs a full spec through the other overload. The SecureRandom argument is
            // not used by either overload.
            ecParamSpec = new SkbEcParameterSpec(keysize);
        }
        else
            throw new RuntimeException("Operation not supported for algorithm: " +  algorithm.toString());

    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        // The spec's class alone decides which field is set; the algorithm fixed at construction
        // is not consulted here.
        if (params instanceof SkbDhParameterSpec) {
            dhParamSpec = (SkbDhParameterSpec) params;
        } else if (params instanceof SkbEcParameterSpec) {
            ecParamSpec = (SkbEcParameterSpec) params;
        } else {
            throw new InvalidAlgorithmParameterException("Operation not supported for algorithm parameter class: " + params.getClass());
        }
    }

    /**
     * Algorithms supported by this class.
     */
    public enum Algo {
        EC,
        ECDH,
        DH
    }
}
