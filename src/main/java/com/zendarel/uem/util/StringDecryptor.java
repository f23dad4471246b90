/*
 * Decrypts a Base64 string with AES in CBC mode with PKCS5 padding and returns UTF-8 text, or null
 * when decoding or decryption fails.
 */
package com.zendarel.uem.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor {
    public static String decrypt(String key, String value) {
        try {
            final byte[] encryptData = Base64Util.decode(value);
            final byte[] keybytes = key.getBytes();

            SecretKeySpec skeySpec = new SecretKeySpec(keybytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is one block of zero bytes (16 for AES), so the value must have been
            // encrypted with that same IV.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            byte[] decryptedData = cipher.doFinal(encryptData);
            String decryptedValue = new String(decryptedData, "UTF-8");
            return decryptedValue;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }
}
