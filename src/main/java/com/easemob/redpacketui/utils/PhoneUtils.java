/*
 * String helpers that mask phone and card numbers for display and check ID card and mobile number
 * formats with regular expressions.
 */
package com.easemob.redpacketui.utils;

/**
 * 手机号、卡号打码与身份证、手机号格式校验
 */
public class PhoneUtils {

    /** 138****1234 */
    public static String maskPhoneNumber(String phone) {
        // Null or short inputs come back unchanged; an 11-digit number keeps its first 3 and last
        // 4 digits.
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** 卡号末四位，也是银行卡列表里的 cardSuffix */
    public static String maskCardNumber(String cardNo) {
        if (cardNo == null || cardNo.length() < 4) {
            return cardNo;
        }
        return cardNo.substring(cardNo.length() - 4);
    }

    public static boolean isValidIdCard(String idCard) {
        // Accepts 15 digits, or 17 digits followed by a digit or an X in either case; matches
        // requires the whole string to fit.
        return idCard != null && idCard.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    public static boolean isValidPhone(String phone) {
        // Exactly 11 digits, the first being 1.
        return phone != null && phone.matches("1\\d{10}");
    }
}
