/*
 * Encrypts text with AES in CBC mode and Base64-encodes the result, and decrypts such text back.
 * Both directions build key and IV from one fixed string. The cipher adds no padding, so encrypt
 * fills the text with zero bytes up to a whole block, and decrypt cuts its output at the first
 * zero byte. Both return null after printing any exception.
 */
package com.uc.vmlite.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();

            byte[] dataBytes = content.getBytes();
            int plaintextLength = dataBytes.length;
            // Rounds the length up to a whole block. For example, 20 bytes with a 16-byte block
            // gives 20 % 16 = 4, so 20 + 12 = 32; the extra bytes of the new array stay zero.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }

            byte[] plainText = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plainText, 0, dataBytes.length);

            SecretKeySpec keyspec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec("YOUR_AES_KEY_16B".getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            byte[] encrypted = cipher.doFinal(plainText);

            return Base64.encodeToString(encrypted, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String encryptedData) {
        try {
            byte[] encrypted;
            encrypted = Base64.decode(encryptedData, Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keyspec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec("YOUR_AES_KEY_16B".getBytes());

            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            byte[] original = cipher.doFinal(encrypted);

            int processed = 0;
            // Counts bytes up to the first zero, which drops the zero fill that encrypt added;
            // input whose Base64 or block length doesn't decode throws and ends in null.
            for (byte b : original) {
                if (b == 0) {
                    break;
                }
                processed++;
            }

            return new String(original, 0, processed);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
