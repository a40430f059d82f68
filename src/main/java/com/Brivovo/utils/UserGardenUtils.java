/*
 * Converts between the gender codes "1" to "5" and their titles in both directions, using one
 * array whose index plus one is the code.
 */
package com.Brivovo.utils;

/**
 * 性别代码与称谓：1 Miss.、2 Mrs.、3 Ms.、4 Mr.、5 Secret（与 UserInfoActivity 的称谓列表顺序相同）
 */
public class UserGardenUtils {

    private static final String[] TITLES = {"Miss.", "Mrs.", "Ms.", "Mr.", "Secret"};

    /** 性别代码 -> 称谓，未知代码返回 "" */
    public static String getUserGardenTitle(String gender) {
        for (int i = 0; i < TITLES.length; i++) {
            // Comparing strings instead of parsing keeps non-numeric or null input from throwing.
            // For example, "4" matches i = 3, which gives "Mr.".
            if (String.valueOf(i + 1).equals(gender)) {
                return TITLES[i];
            }
        }
        return "";
    }

    /** 称谓 -> 性别代码，未知称谓返回 "" */
    public static String getUserGardenCode(String title) {
        for (int i = 0; i < TITLES.length; i++) {
            if (TITLES[i].equals(title)) {
                return String.valueOf(i + 1);
            }
        }
        return "";
    }
}
