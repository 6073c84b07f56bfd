/* Stand-in for the secure key box engine's parameter types (the native engine cannot run here). */
package com.selrifen.skb.parameters;

/** Parameters of an unwrapping. */
public interface WrappingParameters {
}
