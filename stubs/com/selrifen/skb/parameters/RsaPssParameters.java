/* Stand-in for the secure key box engine's parameter types (the native engine cannot run here). */
package com.selrifen.skb.parameters;

/** RSA-PSS salt length, and the MGF1 digest when it differs from the message digest (null: the same). */
public final class RsaPssParameters implements SignExtendedParameters {
    public final int saltLength;
    public final String mgfDigest;

    public RsaPssParameters(int saltLength, String mgfDigest) {
        this.saltLength = saltLength;
        this.mgfDigest = mgfDigest;
    }
}
