package com.cyvirix.substruct.network;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Multipart body whose byte length is kept up to date as parts are added, so it can be sent in
 * fixed-length mode.
 */
public class FormData {
    /**
     * Hash sets write parts in no fixed order. Parts are kept by identity, so repeated names are
     * all sent.
     */
    protected final Set<FormData$Entry> entries = new HashSet();
    protected final Set<FormData$Blob> blobs = new HashSet();
    /**
     * Starts with the closing line: "--", the 24-char boundary and "--\r\n", 30 bytes.
     */
    private long length = 30L;

    public final void addEntry(String name, String value) {
        FormData$Entry entry = new FormData$Entry(name, value);
        this.entries.add(entry);
        this.length += (long)entry.size;
    }

    public final void addBlob(FormData$Blob blob) {
        this.blobs.add(blob);
        this.length += blob.size;
    }

    protected final void writeTo(Request$MultiPartOutputStream out) throws IOException {
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            FormData$Entry entry = (FormData$Entry)iterator.next();
            out.write(entry.toBytes());
        }

        iterator = this.blobs.iterator();

        while(iterator.hasNext()) {
            FormData$Blob blob = (FormData$Blob)iterator.next();
            out.write(blob.getHeaderBytes());

            try {
                int size = Math.min(blob.stream.available(), 4096);
                byte[] buffer = new byte[size];
                for(int read = blob.stream.read(buffer, 0, size); read > 0; read = blob.stream.read(buffer, 0, size)) {
                    out.write(buffer, 0, read);
                    size = Math.min(blob.stream.available(), 4096);
                }
            } finally {
                // Each blob's stream is closed even if writing fails.
                blob.stream.close();
            }

            // This CRLF is counted in the blob's size.
            out.write("\r\n".getBytes());
        }

        out.writeBytes("--********________********--\r\n");
        out.flush();
    }

    public final long getLength() {
        return this.length;
    }
}
