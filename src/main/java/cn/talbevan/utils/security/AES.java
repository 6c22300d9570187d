/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * unwrapped Base64. Every call builds its own Cipher through cipher(), and decode always throws.
 */
package cn.talbevan.utils.security;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * AES/CBC/PKCS5Padding with a 16-byte key and IV; the result is Base64 text.
     */
    public static String encryptAES(String text, String key, String iv) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
    }

    /**
     * The reverse of encryptAES.
     */
    public static String decryptAES(String base64, String key, String iv) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(base64, Base64.NO_WRAP)), UTF8);
    }

    /**
     * Decoder of the hidden assets/info.txt. Its key and method are not part of this project, so
     * it always fails; ClientInfo logs the failure and keeps its appId and key.
     */
    public static String decode(String text) {
        throw new UnsupportedOperationException("the assets/info.txt decoder is not part of this project");
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        // A new Cipher is made for each call, so concurrent callers share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key and IV are the UTF-8 bytes of their strings. The key must come to 16, 24 or 32
        // bytes and the IV to 16, or init throws. A multi-byte character counts as two or three
        // bytes.
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"), new IvParameterSpec(iv.getBytes(UTF8)));
        return cipher;
    }
}
