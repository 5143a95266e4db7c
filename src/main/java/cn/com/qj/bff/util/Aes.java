/*
 * Encrypts bytes with AES in CBC mode with PKCS5 padding and returns the ciphertext as
 * Base64-encoded bytes rather than a String; the key length chooses AES-128, 192 or 256.
 */
package cn.com.qj.bff.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密, 结果为 Base64 文本
 */
public class Aes {

    public static final String AES_IV = "qjbffaddress0016";

    public static byte[] encryptCBC(byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encode(cipher.doFinal(data));
    }
}
