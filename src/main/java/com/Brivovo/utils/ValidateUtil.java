/*
 * Checks whole strings against regular expressions.
 */
package com.Brivovo.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class ValidateUtil {

    /** 整段文字是否符合正则 regex（地址规则由国家接口下发） */
    public static boolean isMatches(CharSequence text, String regex) {
        // matches() requires the entire text to fit the pattern, not just a part of it. The
        // pattern is compiled again on each call.
        return Pattern.compile(regex).matcher(text).matches();
    }

    /** 账号：只含字母、数字、下划线，如 "my_123" 是，"my 123" 不是 */
    public static boolean isAccount(String account) {
        // The "+" makes an empty account fail.
        return isMatches(account, "[A-Za-z0-9_]+");
    }
}
