/*
 * Small stream and string helpers: a polynomial string hash, reading a whole UTF-8 stream into a
 * String, and copying a stream into a file.
 */
package com.cyvirix.substruct.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class DataUtils {
    /**
     * Starts at 7 and, for each char, multiplies by 31 and adds the char, wrapping on int
     * overflow; "" gives 7, and "ab" gives (7*31+97)*31+98 = 9832.
     */
    public static int computeHash(String s) {
        int h = 7;

        for(int i = 0; i < s.length(); ++i) {
            h = h * 31 + s.charAt(i);
        }

        return h;
    }

    public static String readString(InputStream in) throws IOException {
        char[] buf = new char[8192];
        StringBuilder sb = new StringBuilder();
        Reader reader = new InputStreamReader(in, "utf-8");

        int n;
        // read returns -1 at end of stream, so chars are appended in chunks of up to 8192 until
        // then; the caller still owns the stream and closes it.
        while((n = reader.read(buf, 0, buf.length)) >= 0) {
            sb.append(buf, 0, n);
        }

        return sb.toString();
    }

    /**
     * Creates or truncates the file, writes until input reaches end of stream, and closes the file
     * even on failure; input is left open.
     */
    public static void copyToFile(InputStream input, File output) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(output));

        try {
            byte[] buf = new byte[4096];

            int read;
            while((read = input.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
        } finally {
            out.close();
        }
    }
}
