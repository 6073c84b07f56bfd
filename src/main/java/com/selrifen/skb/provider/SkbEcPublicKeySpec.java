package com.selrifen.skb.provider;

import java.security.PublicKey;
import java.security.spec.KeySpec;

/**
 * The public key of a secure key box EC private key.
 */
public final class SkbEcPublicKeySpec implements KeySpec {
    private final PublicKey publicKey;

    public SkbEcPublicKeySpec(String algorithm, SkbEcParameterSpec params, SkbPrivateKey privateKey) {
        publicKey = privateKey.getSecureData().getPublicKey();
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }
}
