/* Stand-in for the secure key box engine's parameter types (the native engine cannot run here). */
package com.selrifen.skb.parameters;

/** The IV of an AES-CBC key wrapping. */
public final class AesWrapParameters {
    public final byte[] iv;

    public AesWrapParameters(byte[] iv) {
        this.iv = iv;
    }
}
