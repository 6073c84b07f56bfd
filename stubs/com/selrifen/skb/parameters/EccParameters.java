/* Stand-in for the secure key box engine's parameter types (the native engine cannot run here). */
package com.selrifen.skb.parameters;

import java.security.InvalidAlgorithmParameterException;

/** The curve of an elliptic-curve key, by its size in bits: the NIST prime curves. */
public final class EccParameters implements CipherParameters, WrappingParameters, SignExtendedParameters {
    private final int bits;

    public EccParameters(int bits) {
        this.bits = bits;
    }

    public String getCurveName() throws InvalidAlgorithmParameterException {
        if (bits != 256 && bits != 384 && bits != 521) {
            throw new InvalidAlgorithmParameterException("Unsupported curve size: " + bits);
        }
        return "secp" + bits + "r1";
    }
}
