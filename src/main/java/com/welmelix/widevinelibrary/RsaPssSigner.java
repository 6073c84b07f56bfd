/*
 * Signs and verifies byte messages with RSA-PSS, using SHA-1 for both the message hash and MGF1,
 * so the hash length is fixed at 20 bytes throughout. sign hashes the data, builds the padded
 * encoding in encodePss, raises it to the private exponent and left-pads the result to the modulus
 * byte length. verify raises the signature to the public exponent, pads it the same way and passes
 * it to verifyPss, which removes the mask and compares hashes. The keys must be set before signing
 * or verifying, and saltLength is shared state that both encoding methods read and can rewrite.
 */
package com.welmelix.widevinelibrary;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

class RsaPssSigner {

    // --- fields ---

    public RSAPublicKey publicKey;
    public RSAPrivateKey privateKey;
    /**
     * -1 means 20, -2 means the largest salt the key allows when signing and any length when
     * verifying, and values below -2 are rejected.
     */
    public int saltLength;

    // --- constructor ---

    public RsaPssSigner() {
        publicKey = null;
        privateKey = null;
        saltLength = 20;
    }

    // --- static methods ---

    public static void selfTest() {

        RsaPssSigner signer = new RsaPssSigner();
        SecureRandom random = new SecureRandom();
        KeyPairGenerator kpg;
        try {
            kpg = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return;
        }
        // With a 1024-bit key, modLen is 128, so a 20-byte salt fits: 20 + 20 + 2 <= 128.
        kpg.initialize(1024, random);

        KeyPair keyPair = kpg.generateKeyPair();
        signer.setPublicKey((RSAPublicKey) keyPair.getPublic());
        signer.setPrivateKey((RSAPrivateKey) keyPair.getPrivate());

        byte[] data = new byte[20];
        random.nextBytes(data);
        byte[] signature = signer.sign(data);
        boolean verified = signer.verify(data, signature);

        System.out.println("RSA-PSS Test result (" + signature.length + "): " + verified);
    }

    /**
     * Two uppercase hex digits per byte; {0x0A, 0xFF} gives "0AFF".
     */
    public static String toHex(byte[] data) {
        String out = "";
        for (int i = 0; i < data.length; ++i) {
            out += String.format("%02X", data[i]);
        }
        return out;
    }

    // --- methods ---

    // EncodePSS
    private byte[] encodePss(byte[] hash) {
        if (privateKey == null) {
            WelmelixUtil.logError("Private key is invalid");
            return null;
        }

        byte[] salt = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        // The -1 case writes 20 back into the field, so later calls see 20.
        if (saltLength == -1) {
            saltLength = 20;
        } else if (saltLength == -2) {
            saltLength = -2;
        } else if (saltLength < -2) {
            WelmelixUtil.logError("RSA_R_SLEN_CHECK_FAILED");
            return null;
        }
        // zbits is the number of bits used in the top byte of the (modulus bits - 1)-bit encoding;
        // a 1024-bit key gives modBits 1023, zbits 7 and modLen 128. When zbits is 0, a leading
        // zero byte is written and the rest starts at offset 1.
        int zbits = ((privateKey.getModulus().bitLength() - 1) & 7);
        int modBits = (privateKey.getModulus().bitLength() - 1);
        int modLen = (modBits / 8) + 1;
        byte[] encoded = new byte[modLen];
        int off = 0;
        if (zbits == 0) {
            encoded[0] = 0;
            off++;
            modLen--;
        }
        // -2 is replaced in the field by modLen - 22 (106 for a 1024-bit key), so later verify
        // calls on this object check that exact length; the 22 covers the 20-byte hash, the 0x01
        // separator and the 0xBC trailer.
        if (saltLength == -2) {
            saltLength = modLen - 20 - 2;
        } else if (modLen < (saltLength + 20 + 2)) {
            WelmelixUtil.logError("RSA_R_DATA_TOO_LARGE_FOR_KEY_SIZE");
            return null;
        }
        if (saltLength > 0) {
            SecureRandom random = new SecureRandom();
            salt = new byte[saltLength];
            random.nextBytes(salt);
        }
        // For a 1024-bit key: masked DB at bytes 0–106, H at 107–126, and 0xBC at 127.
        int maskedDBLen = modLen - 20 - 1;
        // H is SHA-1 over eight zero bytes, the message hash and the salt.
        md.update(new byte[8]);
        md.update(hash);
        if (saltLength > 0) {
            md.update(salt);
        }
        byte[] H = md.digest();
        System.arraycopy(H, 0, encoded, off + maskedDBLen, 20);

        // DB is all zero except the 0x01 marker and the salt, so the mask is written whole and
        // only those bytes are XORed in afterwards.
        byte[] maskedDB = mgf1(maskedDBLen, H);
        System.arraycopy(maskedDB, 0, encoded, off, maskedDBLen);

        // Places 0x01 just before the salt so the salt ends at the last DB byte; with a 20-byte
        // salt and a 1024-bit key, 0x01 goes at 86 and the salt at 87–106.
        int db_off = maskedDBLen - saltLength - 1 + off;
        encoded[db_off++] ^= 0x1;
        if (saltLength > 0) {
            int salt_off = 0;
            while (salt_off < saltLength) {
                encoded[db_off++] ^= salt[salt_off++];
            }
        }
        if (zbits != 0) {
            // Clears the bits above emBits in the first byte; zbits 7 masks it with 0x7F.
            encoded[0] &= 0xff >> (8 - zbits);
        }
        encoded[off + modLen - 1] = (byte) 0xBC;
        return encoded;
    }

    // VerifyPSS
    private boolean verifyPss(byte[] hash, byte[] sig) {
        if (publicKey == null) {
            WelmelixUtil.logError("Public key is invalid");
            return false;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
        byte[] H = new byte[20];

        if (saltLength == -1) {
            saltLength = 20;
        } else if (saltLength == -2) {
            saltLength = -2;
        } else if (saltLength < -2) {
            WelmelixUtil.logError("RSA_R_SLEN_CHECK_FAILED");
            return false;
        }
        int zbits = ((publicKey.getModulus().bitLength() - 1) & 7);
        int modBits = (publicKey.getModulus().bitLength() - 1);
        int modLen = (modBits / 8) + 1;

        // 0xff << zbits marks the bits above emBits: with zbits 7 the mask is 0x7F80, so only the
        // byte's top bit, or a sign-extended negative byte, fails; with zbits 0 the leading byte
        // must be zero.
        if ((sig[0] & (0xff << zbits)) != 0) {
            WelmelixUtil.logError("RSA_R_FIRST_OCTET_INVALID");
            return false;
        }
        int off = 0;
        if (zbits == 0) {
            modLen--;
            off++;
        }
        if (modLen < (saltLength + 20 + 2)) {
            WelmelixUtil.logError("RSA_R_DATA_TOO_LARGE");
            return false;
        }

        if (sig[modLen - 1 + off] != (byte) 0xBC) {
            WelmelixUtil.logError("RSA_R_LAST_OCTET_INVALID");
            return false;
        }

        int maskedDBLen = modLen - 20 - 1;

        // H is taken from the 20 bytes just before the trailer and seeds the mask that is XORed
        // off the DB.
        System.arraycopy(sig, maskedDBLen + off, H, 0, 20);

        byte[] maskedDB = mgf1(maskedDBLen, H);
        for (int i = 0; i < maskedDBLen; i++) {
            maskedDB[i] ^= sig[i + off];
        }

        if (zbits != 0) {
            maskedDB[0] &= 0xff >> (8 - zbits);
        }

        // Skips the zero padding; the first nonzero byte must be 0x01, and the bytes after it are
        // the salt.
        int start = 0;
        while (maskedDB[start] == 0 && start < maskedDBLen - 1) {
            start++;
        }
        if (maskedDB[start++] != 0x1) {
            WelmelixUtil.logError("RSA_R_SLEN_RECOVERY_FAILED");
            return false;
        }

        if (saltLength >= 0 && (maskedDBLen - start) != saltLength) {
            WelmelixUtil.logError("RSA_R_SLEN_CHECK_FAILED");
            return false;
        }

        // Recomputes H' from the recovered salt exactly as encodePss built H; the signature holds
        // only if the two match.
        md.update(new byte[8]);
        md.update(hash);
        if ((maskedDBLen - start) != 0) {
            md.update(maskedDB, start, maskedDBLen - start);
        }
        byte[] H_ = md.digest();

        if (!Arrays.equals(H_, H)) {
            WelmelixUtil.logError("RSA_R_BAD_SIGNATURE");
            return false;
        }
        return true;
    }

    public void setSaltLength(int saltLength) {
        this.saltLength = saltLength;
    }

    public void setPublicKey(RSAPublicKey key) {
        publicKey = key;
    }

    public void setPrivateKey(RSAPrivateKey key) {
        privateKey = key;
    }

    public byte[] sign(byte[] data) {
        BigInteger m, s;
        MessageDigest digest;
        if (privateKey == null) {
            WelmelixUtil.logError("Private key is invalid");
            return null;
        }
        BigInteger n = privateKey.getModulus();
        // For 1024 bits this gives 128, the fixed signature length.
        int modLen = ((n.bitLength() - 1) / 8) + 1;

        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        byte[] h = digest.digest(data);
        byte[] em = encodePss(h);
        if (em == null) {
            WelmelixUtil.logError("Failed to encodeAddPKCS1PSSSHA1");
            return null;
        }
        m = new BigInteger(1, em);

        s = privateOperation(m);
        // toByteArray may add a leading sign zero or come out shorter than the modulus, so zeros
        // are stripped and the result left-padded to modLen.
        byte[] tmp = s.toByteArray();
        int off = 0;
        while (tmp[off] == 0)
            off++;

        byte[] result = new byte[modLen];
        int i;
        for (i = 0; i < modLen - (tmp.length - off); i++)
            result[i] = 0;
        System.arraycopy(tmp, off, result, i, tmp.length - off);
        return result;
    }

    public boolean verify(byte[] data, byte[] sig) {
        BigInteger m, s;
        MessageDigest digest;
        if (publicKey == null) {
            WelmelixUtil.logError("Public key is invalid");
            return false;
        }
        BigInteger n = publicKey.getModulus();
        int modLen = ((n.bitLength() - 1) / 8) + 1;

        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }

        byte[] h = digest.digest(data);
        // Treats the signature as unsigned; the recovered encoding is padded to modLen so
        // verifyPss sees the leading zero byte when zbits is 0.
        s = new BigInteger(1, sig);
        m = publicOperation(s);

        byte[] tmp = m.toByteArray();
        int off = 0;
        while (off < tmp.length && tmp[off] == 0)
            off++;

        byte[] result = new byte[modLen];
        int i;
        for (i = 0; i < modLen - (tmp.length - off); i++)
            result[i] = 0;
        System.arraycopy(tmp, off, result, i, tmp.length - off);

        return verifyPss(h, result);
    }

    // RSA decryption using the public part of the key
    private BigInteger publicOperation(final BigInteger input) {
        if (publicKey == null) {
            return null;
        }
        BigInteger n = publicKey.getModulus();
        BigInteger gout = input.modPow(publicKey.getPublicExponent(), n);
        return gout;
    }

    // RSA encryption using the private part of the key
    private BigInteger privateOperation(final BigInteger input) {
        if (privateKey == null) {
            return null;
        }
        BigInteger n = privateKey.getModulus();
        BigInteger gout = input.modPow(privateKey.getPrivateExponent(), n);
        return gout;
    }

    /**
     * Concatenates SHA-1(seed || 4-byte big-endian counter) for counters 0, 1, … and truncates to
     * len; len 107 uses counters 0–5, and the last digest contributes 7 bytes.
     */
    private byte[] mgf1(int len, byte[] seed) {
        int i = 0;
        int off = 0;
        MessageDigest digest;
        byte[] buf = new byte[len];
        byte[] itr = new byte[4];
        while (off < len) {
            itr[0] = (byte) ((i >> 24) & 0xff);
            itr[1] = (byte) ((i >> 16) & 0xff);
            itr[2] = (byte) ((i >> 8) & 0xff);
            itr[3] = (byte) (i & 0xff);
            try {
                digest = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
            digest.update(seed);
            digest.update(itr);
            if ((off + 20) <= len) {
                System.arraycopy(digest.digest(), 0, buf, off, 20);
                off += 20;
            } else {
                System.arraycopy(digest.digest(), 0, buf, off, len - off);
                off = len;
            }
            i++;
        }
        return buf;
    }
}
