/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key derived from
 * a seed string and carrying the ciphertext as uppercase hex. encrypt and decrypt build the key
 * and the all-zero IV the same way from the seed, so text encrypted under one seed is decrypted
 * with that same seed. Both methods return null on failure.
 */
package com.ta.utdid2.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密，采用CBC模式，密钥128bits
 */
public final class AesCrypto {
	
	public static String encrypt(String seed, String cleartext) {
		byte[] encrypted = null;
		try {
			 byte[] rawKey = generateKey2(seed.getBytes());
			 byte[] clearTextBytes = cleartext.getBytes();
			 SecretKeySpec skeySpec = new SecretKeySpec(rawKey,"AES");
		     Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			 // The IV is a zero-filled array of the cipher's block size, 16 bytes for AES.
			 cipher.init(Cipher.ENCRYPT_MODE, skeySpec,new IvParameterSpec(new byte[cipher.getBlockSize()]));
			 encrypted = cipher.doFinal(clearTextBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    if(encrypted == null) {
	    	return null;
	    }

   	    return toHex(encrypted);	    
	}

	public static String decrypt(String seed, String encrypted) {     
        try {
        	byte[] rawKey = generateKey2(seed.getBytes());
        	// Each pair of hex digits becomes one byte: "AB" parses to 171, and byteValue gives
        	// -85. An odd trailing digit is dropped, and a non-hex pair throws, which returns
        	// null.
        	byte[] encryptedBytes = new byte[encrypted.length()/2];
        	for(int i=0;i<encryptedBytes.length;i++) {
        		encryptedBytes[i] = (byte)Integer.valueOf(encrypted.substring(2*i,2*i+2), 16).byteValue();
        	}
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey,"AES");
    		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
			byte[] clearTextBytes = cipher.doFinal(encryptedBytes);
	    	return new String(clearTextBytes);
        } catch (Exception e) {
        	return null;
        }          
	}
	    
	/**
	 * Draws a 128-bit key from a SHA1PRNG generator of the "Crypto" provider seeded only with the
	 * seed bytes. Encrypt and decrypt rely on this giving the same key for the same seed.
	 */
	private static byte[] generateKey2(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = null;
		sr = SecureRandom.getInstance("SHA1PRNG","Crypto");
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}
	
	private static String toHex(byte[] buf) {
		if (buf == null) {
			return "";
		}
		final String HEX = "0123456789ABCDEF";
		StringBuffer result = new StringBuffer(2*buf.length);
		int val;
	
		for (int i=0; i<buf.length; i++) {
			// The byte is sign-extended, but masking with 0x0f keeps just the needed nibble: -85
			// (0xAB) yields 10 and 11, written as "AB".
			val = buf[i];
			result.append(HEX.charAt((val>>4)&0x0f)).append(HEX.charAt(val&0x0f));
		}		
		return result.toString();
	}	
}
