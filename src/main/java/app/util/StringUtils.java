/*
 * String helpers that treat null and empty strings alike, plus a SHA-256 digest encoded as Base64
 * without line breaks.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public final class StringUtils {
    /**
     * Returns the first argument that is neither null nor empty, as a String, or "" when all of
     * them are or none are passed: (null, "", "a", "b") gives "a".
     */
    public static String firstNonEmpty(CharSequence... strings) {
        for (CharSequence str : strings) {
            if (str != null && !TextUtils.isEmpty(str)) {
                return str.toString();
            }
        }

        return "";
    }

    /**
     * Skips null and empty parts and puts the separator only between the parts that are kept: (",
     * ", "a", null, "", "b") gives "a, b", and no kept parts gives "".
     */
    public static String joinNonEmpty(String separator, String... strings) {
        List list = new ArrayList(strings.length);
        for (String str : strings) {
            if (!TextUtils.isEmpty(str)) {
                list.add(str);
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            stringBuilder.append((String) list.get(i));
            if (i + 1 < listSize) {
                stringBuilder.append(separator);
            }
        }

        return stringBuilder.toString();
    }

    public static String normalize(CharSequence str) {
        // Null becomes "", so callers can compare the result without a null check.
        return firstNonEmpty(str);
    }

    /**
     * Any failure, such as the algorithm being unavailable, is rethrown as an unchecked
     * RuntimeException.
     */
    public static String sha256Base64(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(bytes);
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
