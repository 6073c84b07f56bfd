package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

import java.security.PrivateKey;

/**
 * A private key held by the secure key box.
 */
public class SkbPrivateKey extends SkbKey implements PrivateKey {
    public SkbPrivateKey(String algorithm, SecureData secureData) {
        super(algorithm, secureData);
    }
}
