/* Stand-in for the secure key box engine's parameter types (the native engine cannot run here). */
package com.selrifen.skb.parameters;

/** Parameters a signature algorithm adds to its transform. */
public interface SignExtendedParameters {
}
