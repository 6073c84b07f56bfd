package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

/**
 * An ECDH private key made by the secure key box on the given curve, with its public key.
 */
public final class SkbEcdhPrivateKey extends SkbPrivateKey {
    public SkbEcdhPrivateKey(String algorithm, SkbEcParameterSpec params) throws GeneralSecurityException {
        super(algorithm, Engine.generateSecureData(SecureData.DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY, params.getEccParameters()));
    }

    public PublicKey getPublicKey() {
        return getSecureData().getPublicKey();
    }
}
