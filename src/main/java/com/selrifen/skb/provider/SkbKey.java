package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

/**
 * A key held by the secure key box; its value does not leave the box in the clear.
 */
abstract class SkbKey implements SkbSecureKey {
    private final String algorithm;
    private final SecureData secureData;

    SkbKey(String algorithm, SecureData secureData) {
        this.algorithm = algorithm;
        this.secureData = secureData;
    }

    @Override
    public SecureData getSecureData() {
        return secureData;
    }

    @Override
    public int getSize() {
        return secureData.getSize();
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
