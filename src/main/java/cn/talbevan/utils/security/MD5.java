/*
 * Hex-encodes the MD5 digest of a string's UTF-8 bytes, two lower-case digits per byte.
 */
package cn.talbevan.utils.security;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null is taken as "".
     */
    public static String getMD5ofStr(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((s == null ? "" : s).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Masking after the shift undoes sign extension. For byte 0xAB, b >> 4 is -6, &
                // 0xf gives 10 and forDigit gives 'a'; the low half, 0xB, gives 'b'.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
