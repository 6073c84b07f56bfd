/*
 * Generates a new Diffie-Hellman key pair in the given group through the platform's "DH"
 * KeyPairGenerator and hands out only its public half. The private value stays inside the object,
 * since getFormat and getEncoded return null.
 */
package com.selrifen.skb.provider;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A Diffie-Hellman private key in the given group, with its public key; its value is not exported.
 */
public final class SkbDhPrivateKey implements PrivateKey {
    private final String algorithm;
    private final KeyPair keyPair;

    public SkbDhPrivateKey(String algorithm, SkbDhParameterSpec params) throws GeneralSecurityException {
        this.algorithm = algorithm;
        // This throws if no installed provider offers "DH" or the group is rejected. Each
        // construction makes a fresh pair.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        generator.initialize(params);
        keyPair = generator.generateKeyPair();
    }

    public PublicKey getPublicKey() {
        return keyPair.getPublic();
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
