/*
 * Validates email text and builds lowercase hex SHA-1 digests: hashWithSalt normalizes the
 * password, appends the salt and passes the result to sha1, whose digest toHex turns into text.
 */
package com.zenvitor.android.help_classes;

import android.util.Patterns;

import com.zenvitor.android.common.help_classes.StringHelper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /**
     * Pattern.matcher throws on null, so value must be non-null.
     */
    public static boolean isValidEmail(String value) {
        return Patterns.EMAIL_ADDRESS.matcher(value).matches();

    }

    /***
     * Генерация SHA1 ключа
     *
     * @param password пароль
     * @param salt секретная фраза
     * @return ключ
     */
    public static String hashWithSalt(String password, String salt) {
        String hash = "";
        String res = StringHelper.normalize(password) + salt;
        try {
            hash = sha1(res);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return hash;
    }

    public static String sha1(String data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // ISO-8859-1 gives one byte per char, so data.length() equals the byte count; chars
        // outside that set are encoded as '?'.
        md.update(data.getBytes("iso-8859-1"), 0, data.length());
        sha1hash = md.digest();
        return toHex(sha1hash);
    }

    private static String toHex(byte[] byteData) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < byteData.length; i++) {
            for (int j = 0; j < 2; j++) {
                // The high nibble comes first: byte 0xAB sign-extends to 0xFFFFFFAB, then >>> 4
                // and the mask give 0xA, written 'a', followed by 0xB; 20 digest bytes make 40
                // characters.
                int halfbyte = (byteData[i] >>> (((1 - j) * 4)) & 0x0F);
                if (halfbyte >= 0 && halfbyte <= 9)
                    hexString.append((char) ('0' + halfbyte));
                else
                    hexString.append((char) ('a' + (halfbyte - 10)));
            }
        }
        return hexString.toString();
    }

}
