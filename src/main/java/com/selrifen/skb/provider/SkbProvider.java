/*
 * Registers one service for each constant of four SPI enums, under the name "SkbProvider" and
 * version 1.0. Each service builds its SPI itself and passes it the algorithm name, instead of
 * instantiating a class by name.
 */
package com.selrifen.skb.provider;

import java.security.Provider;

/**
 * The JCA provider of the secure key box: its ciphers, signatures, secret key factories and key
 * pair generators.
 */
public final class SkbProvider extends Provider {
    public static final String NAME = "SkbProvider";

    public SkbProvider() {
        super(NAME, 1.0, "Secure key box ciphers, signatures, secret key factories and key pair generators");
        // Each enum constant's name becomes the service's algorithm name, which newInstance later
        // hands to the SPI constructor.
        for (SkbCipherSpi.Algo algo : SkbCipherSpi.Algo.values()) {
            putService(new SkbService(this, "Cipher", algo.name()));
        }
        for (SkbSignatureSpi.Algo algo : SkbSignatureSpi.Algo.values()) {
            putService(new SkbService(this, "Signature", algo.name()));
        }
        for (SkbSecretKeyFactorySpi.Algo algo : SkbSecretKeyFactorySpi.Algo.values()) {
            putService(new SkbService(this, "SecretKeyFactory", algo.name()));
        }
        for (SkbKeyPairGeneratorSpi.Algo algo : SkbKeyPairGeneratorSpi.Algo.values()) {
            putService(new SkbService(this, "KeyPairGenerator", algo.name()));
        }
    }

    // The SPIs take their algorithm in their constructor
    private static final class SkbService extends Service {
        SkbService(Provider provider, String type, String algorithm) {
            // The class name given is the service class itself. Because newInstance is overridden,
            // that name is never used to build an object. No aliases or attributes are declared.
            super(provider, type, algorithm, SkbService.class.getName(), null, null);
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            // The SPI is chosen by the type string given at registration, and constructorParameter
            // is ignored. The default branch serves "KeyPairGenerator", the only other type
            // registered.
            switch (getType()) {
                case "Cipher":
                    return new SkbCipherSpi(getAlgorithm());
                case "Signature":
                    return new SkbSignatureSpi(getAlgorithm());
                case "SecretKeyFactory":
                    return new SkbSecretKeyFactorySpi(getAlgorithm());
                default:
                    return new SkbKeyPairGeneratorSpi(getAlgorithm());
            }
        }
    }
}
