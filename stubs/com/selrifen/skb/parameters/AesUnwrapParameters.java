/* Stand-in for the secure key box engine's parameter types (the native engine cannot run here). */
package com.selrifen.skb.parameters;

import com.selrifen.skb.Cipher;

/** The padding of AES-CBC wrapped data (its IV is its first block). */
public final class AesUnwrapParameters implements WrappingParameters {
    public final Cipher.CbcPadding padding;

    public AesUnwrapParameters(Cipher.CbcPadding padding) {
        this.padding = padding;
    }
}
