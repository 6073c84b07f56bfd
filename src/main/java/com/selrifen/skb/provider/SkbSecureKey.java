package com.selrifen.skb.provider;

import com.selrifen.skb.SecureData;

import java.security.Key;

/**
 * A key held by the secure key box.
 */
public interface SkbSecureKey extends Key {
    SecureData getSecureData();

    // Key size in bytes
    int getSize();
}
