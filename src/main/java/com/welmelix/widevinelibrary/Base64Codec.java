/*
 * Converts between bytes and standard Base64 text, using the A-Z, a-z, 0-9, '+' and '/' alphabet
 * with '=' padding. encode packs each 3-byte group into four 6-bit alphabet indexes. decode checks
 * the length and characters, sizes its output from the padding, and unpacks each 4-character chunk
 * back into up to three bytes.
 */
package com.welmelix.widevinelibrary;

class Base64Codec {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final char PAD_CHAR = '=';

	private Base64Codec() {}
	
	
	public static String encode(byte[] data) {
		if (data == null || data.length == 0) {
			return "";
		}

		// Each full 3-byte group gives four characters, and any leftover bytes give one padded
		// group; for 2 input bytes this is 0 + 4 = 4.
		int tmpLength = data.length / 3 * 4;
		if(data.length % 3 > 0)
		{
			tmpLength += 4;   
		}               
		char[] encoded = new char[tmpLength];

		int[] block = new int[3];
		int index = 0;  
		int indexEncoded = 0;  
		for (int i = 0; i < data.length; i++) {
			block[index++] = data[i] & 0xff;

			// A group is written out when it is full or the input ends. Unused block slots are
			// zero, so a short final group gets '=' in place of its third or fourth character. For
			// example, bytes 0x4D 0x61 give indexes 19, 22 and 4 plus padding, so the output is
			// "TWE=".
			if (index == 3 || i==data.length-1) {
				int a = block[0] >>> 2;
				encoded[indexEncoded++] = ALPHABET.charAt(a);

				int b = ((block[0] & 3) << 4) | (block[1] >>> 4);
				encoded[indexEncoded++] = ALPHABET.charAt(b);

				int c = ((block[1] & 0xf) << 2) | (block[2] >>> 6);
				encoded[indexEncoded++] = index > 1 ? ALPHABET.charAt(c)
						: PAD_CHAR;

				int d = block[2] & 0x3f;
				encoded[indexEncoded++] = index > 2 ? ALPHABET.charAt(d)
						: PAD_CHAR;

				// Clearing the block stops a byte from the previous group leaking into a short
				// final group.
				block[0] = 0;
				block[1] = 0;
				block[2] = 0;
				index = 0;
			}

		}
		return new String(encoded);
	}

	public static byte[] decode(String text) throws Exception
	{                 
		if (text == null || text.length() == 0) {
			return new byte[0];
		}
		
		if (text.length() % 4 != 0)
		{
			throw new Exception("The length of a Base64 string must be a multiple of 4.");
		}

		for (int i = 0; i < text.length(); i++)
		{
			char tmpChar = text.charAt(i);
			// Checking stops at a final '=' or a final '=='. An '=' anywhere else is not in
			// ALPHABET and raises the exception.
			if ((i == text.length()-1 && tmpChar == PAD_CHAR) || (i == text.length() -2 && tmpChar == PAD_CHAR && text.charAt(i+1) == PAD_CHAR))
			{
				break;
			}
			if (ALPHABET.indexOf(tmpChar) == -1)
			{
				throw new Exception("An invalid character is found in the Base64 string.");
			}
		}

		// Set the output stream size
		int size = text.length() / 4 * 3;

		// Each trailing '=' padding character removes one output byte.
		if (text.charAt(text.length()-1) == PAD_CHAR) {
			size--;
		}
		// For "TWE=" the size is 3 - 1 = 2 bytes, and "TQ==" gives 3 - 2 = 1 byte.
		if (text.charAt(text.length()-2) == PAD_CHAR) {
			size--;
		}

		byte[] outArr = new byte[size];

		char[] chunk = new char[4];
		int bufferIndex = 0;
		int outIndex = 0;

		for (int i = 0; i < text.length(); i++) {
			chunk[bufferIndex++] = text.charAt(i);

			if (bufferIndex == 4) {
				// 1
				outArr[outIndex] = (byte)(ALPHABET.indexOf(chunk[0]) << 2);
				// 2
				int tmpIndex1 = ALPHABET.indexOf(chunk[1]);
				outArr[outIndex++] |= tmpIndex1 >>> 4;
				// An '=' in the third place means the chunk held one byte, which is already
				// written. Padding passes validation only at the end, so returning here is safe.
				if (chunk[2] == PAD_CHAR) {
					// That`s where we`re done
					return outArr;
				}
				else {
					outArr[outIndex] = (byte)((tmpIndex1 & 0xf) << 4);
				}
				// 3
				int tmpIndex2 = ALPHABET.indexOf(chunk[2]);
				outArr[outIndex++] |= tmpIndex2 >>> 2;
				if (chunk[3] == PAD_CHAR) {
					// That`s where we`re done
					return outArr;
				}
				else {
					outArr[outIndex] = (byte)((tmpIndex2 & 3) << 6);
				}
				// 4
				outArr[outIndex++] |= ALPHABET.indexOf(chunk[3]);
				bufferIndex = 0;
			}
		}
		// Final result
		return outArr;

	}
}
