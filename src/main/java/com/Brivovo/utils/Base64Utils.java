package com.Brivovo.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 标准 Base64（不换行）
 */
public class Base64Utils {

    /** bytes 编码为 Base64 字符串 */
    public static String encodeToString(byte[] bytes, String charset) {
        return new String(Base64.encode(bytes, Base64.NO_WRAP), Charset.forName(charset));
    }

    /** Base64 字符串解码为 UTF-8 文本 */
    public static String decodeToString(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
