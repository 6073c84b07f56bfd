package com.selrifen.skb.provider;

import com.selrifen.skb.Engine;
import com.selrifen.skb.SecureData;

import java.util.Arrays;

/**
 * Key algorithms of unwrapped keys. Keys unwrapped without padding keep the cipher's block
 * padding; slicing cuts a secret key down to its algorithm's length.
 */
final class SkbSlicing {
    public enum Algo {
        AES(0),
        AES128(16),
        AES192(24),
        AES256(32),
        DES(8),
        RSA(0),
        EC(0),
        ECDSA(0),
        ECDH(0);

        // Key length in bytes, 0 when it is not fixed
        private final int length;

        Algo(int length) {
            this.length = length;
        }
    }

    private SkbSlicing() {
    }

    static SecureData adjustSecureData(Algo algo, SecureData secureData) {
        if (algo.length == 0 || secureData.getSize() <= algo.length) {
            return secureData;
        }
        return Engine.createDataFromExported(Arrays.copyOf(secureData.export(), algo.length));
    }

    static boolean isEC(Algo algo) {
        return algo == Algo.EC || algo == Algo.ECDSA || algo == Algo.ECDH;
    }

    static String getAlgoTypeStr(Algo algo) {
        return algo.name().startsWith("AES") ? "AES" : algo.name();
    }
}
