package cn.talbevan.utils;

import java.util.regex.Pattern;

public class PhoneUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland China mobile number: 11 digits starting with 13-19.
     */
    public static boolean isMobileNO(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
