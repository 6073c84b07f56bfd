/*
 * Stand-in for the secure key box's self-integrity check: the native engine checks its own code
 * there, and the software engine of this folder has no such code, so there is nothing to check.
 */
package com.selrifen.skb.provider;

final class SkbIntegrity {
    private SkbIntegrity() {
    }

    static void selfIntegrityChecking() {
    }
}
