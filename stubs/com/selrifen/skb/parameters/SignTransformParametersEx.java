/* Stand-in for the secure key box engine's parameter types (the native engine cannot run here). */
package com.selrifen.skb.parameters;

import com.selrifen.skb.SecureData;
import com.selrifen.skb.Transform;

/** A signing transform's algorithm, key and extension. */
public final class SignTransformParametersEx {
    public final Transform.SignatureAlgorithm algorithm;
    public final SecureData key;
    private SignExtendedParameters extension;

    public SignTransformParametersEx(Transform.SignatureAlgorithm algorithm, SecureData key, SignExtendedParameters extension) {
        this.algorithm = algorithm;
        this.key = key;
        this.extension = extension;
    }

    public SignExtendedParameters getExtension() {
        return extension;
    }

    public void setExtension(SignExtendedParameters extension) {
        this.extension = extension;
    }
}
