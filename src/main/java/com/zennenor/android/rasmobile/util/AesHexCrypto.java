package com.zennenor.android.rasmobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A utility class using AES (Advanced Encryption Standard) for encryption and decryption.
 *
 */
public class AesHexCrypto {
	/**
	 * Encrypts the given message with the stored key, returns the result in hex.
	 * 
	 * @param msg
	 *            The message to encrypt.
	 * @param secret
	 *            The seed used to generate the key if none is stored yet.
	 * @return The encrypted message.
	 */
	public static String encrypt(Context context, String secret, String msg) throws InvalidKeyException, NoSuchAlgorithmException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The secret only seeds a new key; once a key is stored it is ignored. Both getBytes calls
        // use the platform default charset, and decrypt decodes with the same default.
        return toHex(encryptAes(getOrCreateKey(context, secret.getBytes()), msg.getBytes()));
    }
 
    private static byte[] encryptAes(byte[] key, byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // "AES" with no mode or padding leaves them to the provider default, so encryptAes and
        // decryptAes must keep asking for the same transformation.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }
 
    /** 
     * Decrypts the given message with the stored key. Assumes it is in hex.
     * @param msg The message to decrypt.
     * @param secret The seed used to generate the key if none is stored yet.
     * @return The decrypted message.
     */
    public static String decrypt(Context context, String secret, String msg)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return new String(decryptAes(getOrCreateKey(context, secret.getBytes()), hexToBytes(msg)));
    }
    
    private static byte[] decryptAes(byte[] key, byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }
    
    /**
     * The key is made once and then reused. Clearing CRYPTO_PREFS makes a new key, and text
     * encrypted under the old one can no longer be decrypted. An empty stored value means no key
     * yet.
     */
    private static byte[] getOrCreateKey(Context context, byte[] seed) throws NoSuchAlgorithmException {
    	// Store the key in shared pref.
        SharedPreferences prefs = context.getSharedPreferences("CRYPTO_PREFS", Context.MODE_PRIVATE);
        String rawKey = prefs.getString("RAW_KEY", "");
        if (rawKey.length() != 0) {
        	return hexToBytes(rawKey);
        }
    	// Create a new one.
    	KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = new SecureRandom();
        sr.setSeed(seed);
        // A 128-bit key is 16 bytes and is stored as 32 hex characters.
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] rawKeyBytes = skey.getEncoded();
        
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("RAW_KEY", toHex(rawKeyBytes));
        // commit writes synchronously, so the key is saved before any text is encrypted with it.
        edit.commit();
        
        return rawKeyBytes;
    }
    
    /**
     * Converts a byte array to hex string
     */
    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHexByte(result, buf[i]);
        }
        return result.toString();
    }

    private static final String HEX_CHAR = "0123456789ABCDEF";
    private static void appendHexByte(StringBuffer buffer, byte b) {
        // The mask is needed because byte is signed. For -1 (0xFF), b >> 4 sign-extends to -1, and
        // & 0x0f gives 15, so the output is "FF".
        buffer.append(HEX_CHAR.charAt((b >> 4) & 0x0f)).append(HEX_CHAR.charAt(b & 0x0f));
    }

    /**
     * Converts a hexstring to byte array
     */
    public static byte[] hexToBytes(String str) {
        // Two characters make one byte, so "0AFF" gives {10, -1}; the cast turns 255 into -1. An
        // odd trailing character is dropped.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte)(Integer.valueOf(str.substring(2 * i, 2 * i + 2),16).intValue());
        }
        return bytes;
    }    

}
