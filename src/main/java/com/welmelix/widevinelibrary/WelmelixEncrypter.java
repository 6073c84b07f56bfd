/*
 * Wraps AES in CBC mode with PKCS7 padding, using a key and IV given as strings and taken as their
 * UTF-8 bytes. encrypt returns the ciphertext as Base64 text and decrypt expects the same form, so
 * the two round-trip with a matching key and IV. One Cipher is re-initialised on every call, so
 * calls on one instance must not overlap.
 */
package com.welmelix.widevinelibrary;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class WelmelixEncrypter {

	private SecretKeySpec keySpec;
	private IvParameterSpec ivSpec;
	private Cipher cipher;

	/**
	 * Only empty or null strings are rejected here. A key whose bytes are not 16, 24 or 32 long,
	 * or an IV that is not 16 bytes, fails later when encrypt or decrypt initialises the cipher.
	 */
	public WelmelixEncrypter(String key, String iv) throws WelmelixEncrypterException {

		if(key == null || key.equals("")) {
			throw new WelmelixEncrypterException("The key can not be null or an empty string.");			
		}

		if(iv == null || iv.equals("")) {
			throw new WelmelixEncrypterException("The initial vector can not be null or an empty string.");			
		}

		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		} catch (NoSuchAlgorithmException e) {
			throw new WelmelixEncrypterException(e);	
		} catch (NoSuchPaddingException e) {
			throw new WelmelixEncrypterException(e);
		}

		try {
			this.keySpec = new SecretKeySpec(key.getBytes("UTF8"), "AES");
			this.ivSpec = new IvParameterSpec(iv.getBytes("UTF8"));
		} catch (UnsupportedEncodingException e) {
			throw new WelmelixEncrypterException(e);
		}
	}

	public String decrypt(String cipherText) throws WelmelixEncrypterException {

		if(cipherText == null || cipherText.equals("")) {
			throw new WelmelixEncrypterException("The cipher string can not be null or an empty string.");
		}

		try {
			// Re-initialising with the same IV resets the cipher, so a previous encrypt leaves no
			// state behind.
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		} catch (InvalidKeyException e) {
			throw new WelmelixEncrypterException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new WelmelixEncrypterException(e);
		}

		try {
			byte[] bytesText = Base64Codec.decode(cipherText);		
			byte[] resultBytes = cipher.doFinal(bytesText);

			return new String(resultBytes, "UTF8");			
		} catch(Exception e) {
			throw new WelmelixEncrypterException(e);
		} 
	}

	public String encrypt(String plainText) throws WelmelixEncrypterException {

		// Null is encrypted as empty text, which with PKCS7 still yields one 16-byte padding
		// block.
		if(plainText == null) {
			plainText = "";		
		}

		try {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		} catch (InvalidKeyException e) {
			throw new WelmelixEncrypterException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new WelmelixEncrypterException(e);			
		}

		try {
			byte[] bytesText;
			bytesText = plainText.getBytes("UTF8");			
			byte[] resultBytes = cipher.doFinal(bytesText);
			
			return Base64Codec.encode(resultBytes);
		} catch (UnsupportedEncodingException ex) {
			throw new WelmelixEncrypterException(ex);
		} catch (BadPaddingException ex) {
			throw new WelmelixEncrypterException(ex);
		} catch (IllegalBlockSizeException ex) {
			throw new WelmelixEncrypterException(ex);
		}
	}

}
