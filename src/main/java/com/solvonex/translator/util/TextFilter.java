package com.solvonex.translator.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Decides which copied texts are worth translating. A text is left alone when it is blank
 * (isInvalidText), a web address, e-mail address or phone number (isExcludedText), or has no
 * letter at all, such as digits and punctuation only (isUnsupportedText).
 */
public class TextFilter {

    public static boolean isInvalidText(String text) {
        return TextUtils.isEmpty(text) || text.trim().isEmpty();
    }

    public static boolean isExcludedText(String text) {
        return isUrl(text) || isEmailAddress(text) || isPhoneNumber(text);
    }

    public static boolean isUnsupportedText(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUrl(String text) {
        return Patterns.WEB_URL.matcher(text).matches();
    }

    public static boolean isEmailAddress(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return Patterns.PHONE.matcher(text).matches();
    }
}
