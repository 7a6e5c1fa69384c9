package org.garlefen.lib.math;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption for the statistics protocol and hashes of exported texts.
 */
public class Crypt {

    /**
     * AES/CBC/PKCS5Padding with a 16-byte key. The output is the random 16-byte IV followed by the
     * cipher text, so it is 16 to 32 bytes longer than data.
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] ret = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, ret, 0, iv.length);
        System.arraycopy(encrypted, 0, ret, iv.length, encrypted.length);
        return ret;
    }

    /**
     * SHA-256 of the UTF-8 text as 64 lower-case hex digits, so it never holds ';' or a line break.
     */
    public static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has SHA-256
            throw new IllegalStateException(e);
        }
    }
}
