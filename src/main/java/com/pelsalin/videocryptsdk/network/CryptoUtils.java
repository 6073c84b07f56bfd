/*
 * Decrypts AES/CBC data with a caller-supplied key and IV, and builds strings by mapping digits
 * through fixed character tables.
 */
package com.pelsalin.videocryptsdk.network;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * str is the Base64 ciphertext, str2 the key and str3 the IV. The IV bytes must be 16 long and
     * the UTF-8 key 16, 24 or 32; anything else fails and is rethrown as a RuntimeException. With
     * NoPadding, any padding bytes in the plaintext stay in the returned string. The bytes are
     * decoded with the platform default charset.
     */
    public static String decryptAes(String str, String str2, String str3) {
        try {
            // When a ':' is present, only the text before the first ':' is decrypted and the rest
            // is ignored. Both branches otherwise do the same work; mode 2 is Cipher.DECRYPT_MODE.
            if (str.contains(":")) {
                String[] split = str.split(":");
                IvParameterSpec ivParameterSpec = new IvParameterSpec(str3.getBytes());
                SecretKeySpec secretKeySpec = new SecretKeySpec(str2.getBytes(StandardCharsets.UTF_8), "AES");
                Cipher instance = Cipher.getInstance("AES/CBC/NoPadding");
                instance.init(2, secretKeySpec, ivParameterSpec);
                return new String(instance.doFinal(Base64.decode(split[0], 1)));
            }
            IvParameterSpec ivParameterSpec2 = new IvParameterSpec(str3.getBytes());
            SecretKeySpec secretKeySpec2 = new SecretKeySpec(str2.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher instance2 = Cipher.getInstance("AES/CBC/NoPadding");
            instance2.init(2, secretKeySpec2, ivParameterSpec2);
            return new String(instance2.doFinal(Base64.decode(str, 1)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Maps each digit of the third '_'-separated part to a character of the table
    public static String decodeFirstTable(String keyPart) {
        // The input needs at least three '_'-separated parts, or indexing split[2] throws.
        String[] split = keyPart.split("_");
        char[] charArray = split[2].toCharArray();
        String str = "";
        // Each character is parsed as one decimal digit, so only table positions 0 to 9 are
        // reachable, and a non-digit throws NumberFormatException.
        for (char c : charArray) {
            str = new StringBuilder(str).append("?\\:><{}@#Vjekl/4".toCharArray()[Integer.parseInt(String.valueOf(c))]).toString();
        }
        return str;
    }


    public static String decodeSecondTable(String keyPart) {
        // This works like decodeFirstTable but reads a different table. Example: a third part of
        // "03" yields table[0] followed by table[3].
        String[] split = keyPart.split("_");
        char[] charArray = split[2].toCharArray();
        String str = "";
        for (char c : charArray) {
            str = new StringBuilder(str).append("!*@#)($^%1fgv&C=".toCharArray()[Integer.parseInt(String.valueOf(c))]).toString();
        }
        return str;
    }
}
