/*
 * Encrypts and decrypts byte arrays for storage. The key bytes are hashed with SHA-256 into a
 * 256-bit AES key, a random 16-byte IV is drawn for every encode and written before the
 * ciphertext, and decode reads it back from that place. Both methods return null instead of
 * throwing.
 */
package ru.pelraro.mrgservice;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding of the SDK's stored files: AES/CBC under the SHA-256 of the key, with the IV first.
 */
public class MRGS {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    public static byte[] encode(byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_SIZE];
            // A fresh IV each call, so equal data and key give different output.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            // Output length is 16 plus the padded body: 20 input bytes pad to 32, giving 48.
            byte[] result = new byte[IV_SIZE + body.length];
            System.arraycopy(iv, 0, result, 0, IV_SIZE);
            System.arraycopy(body, 0, result, IV_SIZE, body.length);
            return result;
        } catch (Exception e) {
            MRGSLog.error("MRGS encode failed", e);
            return null;
        }
    }

    /**
     * Null when the data is not encoded with this key or is damaged.
     */
    public static byte[] decode(byte[] data, byte[] key) {
        // Input no longer than the IV holds no ciphertext.
        if (data == null || key == null || data.length <= IV_SIZE) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_SIZE));
            return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
        } catch (Exception e) {
            // A wrong key or damaged data usually fails the padding check and ends here as null.
            return null;
        }
    }

    private static SecretKeySpec secretKey(byte[] key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES");
    }
}
