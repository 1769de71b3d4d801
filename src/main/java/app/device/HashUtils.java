/*
 * MD5 hex digests, byte-to-hex conversion and random alphanumeric strings. md5 encodes text as
 * UTF-8, digests it and renders the 16-byte result as 32 lowercase hex characters; the hashing
 * helpers return "" on null, empty or failing input instead of throwing.
 */
package app.device;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

public class HashUtils {

    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static String toHex(byte[] data) {
        if (data != null) {
            int len = data.length;
            int i = 0, j = 0;
            if (len > 0) {
                char[] out = new char[len << 1]; // len*2
                // two characters from the hex value.
                for (; i < len; i++) {
                    // Masking with 0xF0 before the shift keeps sign-extended bits out of the
                    // index: byte 0xAB (-85 as a byte) gives indexes 10 and 11, so "ab".
                    out[j++] = HEX_DIGITS[(0xF0 & data[i]) >> 4];
                    out[j++] = HEX_DIGITS[(0x0F & data[i])];
                }
                return new String(out);
            }
        }
        return "";
    }

    public static String md5Hex(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(data));
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return "";
    }

    public static String md5(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                byte[] data = str.getBytes(StandardCharsets.UTF_8);
                return md5Hex(data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Each character is drawn independently from the 62 symbols; a len of 0 or less returns "".
     */
    public static String randomString(int len) {
        String target = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int number = random.nextInt(target.length());
            sb.append(target.charAt(number));
        }
        return sb.toString();
    }
}
