package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;

import javax.crypto.SecretKey;

/**
 * A secret key held by the secure key box; it leaves it only in the box's export form.
 */
public final class SkbSecretKey extends SkbKey implements SecretKey {
    public SkbSecretKey(String algorithm, SecureData secureData) {
        super(algorithm, secureData);
    }

    public SkbSecretKey(String algorithm, byte[] exported) {
        this(algorithm, Engine.createDataFromExported(exported));
    }

    public byte[] exportKey() {
        return getSecureData().export();
    }
}
