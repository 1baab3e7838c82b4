/*
 * Provides a simple string hash and a helper that drains an InputStream into a String.
 */
package com.cyvirix.substruct.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class DataUtils {
    public static int computeHash(String str) {
        // Polynomial hash seeded with 7; int overflow wraps silently, and for "a" it gives 7*31+97
        // = 314.
        int h = 7;

        for (int i = 0; i < str.length(); ++i) {
            h = h * 31 + str.charAt(i);
        }

        return h;
    }

    public static String readToString(InputStream is) throws IOException {
        final int kBufferSize = 8192;
        char[] buffer = new char[kBufferSize];
        StringBuilder sb = new StringBuilder();
        // Bytes are decoded as UTF-8 and copied in chunks of up to 8192 chars until read returns
        // -1.
        Reader reader = new InputStreamReader(is, "utf-8");

        for (; ; ) {
            int n = reader.read(buffer, 0, kBufferSize);
            if (n < 0) break;
            sb.append(buffer, 0, n);
        }

        return sb.toString();
    }
}
