package com.selrifen.skb.provider;

import com.selrifen.skb.parameters.EccParameters;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The curve of an EC key, by its size in bits (256, 384 or 521).
 */
public final class SkbEcParameterSpec implements AlgorithmParameterSpec {
    private final EccParameters eccParameters;

    public SkbEcParameterSpec(int keySize) {
        eccParameters = new EccParameters(keySize);
    }

    public EccParameters getEccParameters() {
        return eccParameters;
    }
}
