package com.selrifen.skb.provider;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/**
 * The group of a Diffie-Hellman key: its prime and generator.
 */
public final class SkbDhParameterSpec extends DHParameterSpec {
    public SkbDhParameterSpec(BigInteger p, BigInteger g) {
        super(p, g);
    }
}
