/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes of key and iv, and
 * returns the ciphertext as Base64.
 */
package com.Brivovo.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求字段的 AES 加密：AES/CBC/PKCS5Padding，key 和 iv 取 UTF-8 字节（各 16 字节），结果为标准 Base64（不换行）。
 */
public class AESUtil {

    public static String aesEncrypt(String content, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        // Padding always adds 1 to 16 bytes, so 5 bytes of content give 16 bytes of ciphertext and
        // 24 Base64 characters.
        return base64Encode(cipher.doFinal(content.getBytes("UTF-8")), "UTF-8");
    }

    /** 同 Base64Utils.encodeToString */
    public static String base64Encode(byte[] bytes, String charset) {
        return Base64Utils.encodeToString(bytes, charset);
    }
}
