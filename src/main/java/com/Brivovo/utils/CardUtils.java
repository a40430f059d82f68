/*
 * Two card-form checks: a Luhn checksum on the card number, and an MMYY expiry that is not in a
 * past month. Both reject any non-digit character and throw on null.
 */
package com.Brivovo.utils;

import java.util.Calendar;

/**
 * 银行卡校验
 */
public class CardUtils {

    /** 卡号是否通过 Luhn 校验（只含数字） */
    public static boolean isBankNumber(String cardNo) {
        if (!cardNo.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        // Walks from the rightmost digit and doubles every second one. For "4111111111111111" the
        // leading 4 becomes 8, seven other 1s become 2 and eight stay 1, so the sum is 30 and the
        // number passes.
        for (int i = cardNo.length() - 1; i >= 0; i--) {
            int n = cardNo.charAt(i) - '0';
            if (doubleIt) {
                n *= 2;
                if (n > 9) {
                    n -= 9;
                }
            }
            sum += n;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /** 有效期 MMYY（如 "0830"）：月份 01-12，且未早于当前月份 */
    public static boolean cardDate(String mmyy) {
        if (!mmyy.matches("\\d{4}")) {
            return false;
        }
        int month = Integer.parseInt(mmyy.substring(0, 2));
        int year = 2000 + Integer.parseInt(mmyy.substring(2, 4));
        if (month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH) + 1;
        return year > nowYear || (year == nowYear && month >= nowMonth);
    }
}
