/*
 * Registers the SKB provider and uses it through the standard JCA interfaces. An AES key imported
 * from a raw 16-byte spec encrypts a message in CBC mode and decrypts it again with the same IV.
 * An EC key pair of size 256 generated by the provider signs the message with SHA256withECDSA, and
 * the JDK's SunEC provider verifies that signature.
 */
package examples;

import com.selrifen.skb.provider.SkbProvider;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Example of the secure key box provider (README): an AES key imported into the box encrypts and
 * decrypts a message, and an EC key pair made in the box signs it for the JDK to verify.
 */
public class SkbExample {

    @Test
    public void run() throws Exception {
        Security.addProvider(new SkbProvider());
        // The message is 32 bytes, exactly two AES blocks, which NoPadding requires since it
        // accepts only whole 16-byte blocks.
        byte[] message = "Thirty-two bytes of message text".getBytes("UTF-8");

        SecretKey key = SecretKeyFactory.getInstance("AES", SkbProvider.NAME)
                .generateSecret(new SecretKeySpec("0123456789abcdef".getBytes("UTF-8"), "AES"));
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding", SkbProvider.NAME);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(message);
        System.out.println("Encrypted: " + Base64.getEncoder().encodeToString(encrypted));
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        System.out.println("Decrypted: " + new String(cipher.doFinal(encrypted), "UTF-8"));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", SkbProvider.NAME);
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA256withECDSA", SkbProvider.NAME);
        signer.initSign(pair.getPrivate());
        signer.update(message);
        byte[] signature = signer.sign();
        System.out.println("Signature: " + Base64.getEncoder().encodeToString(signature));
        // The verifier comes from SunEC, so a true result shows that the provider's signature and
        // public key work with the JDK's own code.
        Signature verifier = Signature.getInstance("SHA256withECDSA", "SunEC");
        verifier.initVerify(pair.getPublic());
        verifier.update(message);
        System.out.println("The JDK verifies it: " + verifier.verify(signature));
    }
}
