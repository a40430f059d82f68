/*
 * Matches the whole input against Android's built-in email address pattern.
 */
package com.Brivovo.utils;

import android.util.Patterns;

/**
 * 邮箱格式
 */
public class EmailUtils {

    /** 是否为邮箱格式，如 "a@b.com" */
    public static boolean EmailVerify(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
