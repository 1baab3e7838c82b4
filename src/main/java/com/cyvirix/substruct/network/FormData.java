/*
 * Builds a multipart/form-data body from text fields and stream-backed file parts, keeping a
 * running byte length so Request can declare the length before streaming. writeTo emits every
 * Entry, then each Blob's header, data and trailing CRLF, then the closing boundary. It uses the
 * boundary string that Request.ContentType.MULTIPART announces.
 */
package com.cyvirix.substruct.network;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.io.InputStream;

public class FormData {
    /**
     * Entry and Blob don't override equals, so these sets compare by identity: two fields with the
     * same name are both kept, and parts are written in no defined order.
     */
    protected final Set<FormData.Entry> entries = new HashSet();
    protected final Set<FormData.Blob> blobs = new HashSet();
    /**
     * Starts at 30, the byte length of the closing line "--********________********--\r\n" that
     * writeTo appends.
     */
    private long length = 30L;

    public final void addEntry(String name, String value) {
        FormData.Entry entry = new FormData.Entry(name, value);
        this.entries.add(entry);
        this.length += (long)entry.size;
    }

    public final void addBlob(FormData.Blob blob) {
        this.blobs.add(blob);
        // Blob.size already includes the part's header and trailing CRLF.
        this.length += blob.size;
    }

    /**
     * Each blob stream is read to the end and closed, so the first call uses up the blobs.
     */
    protected final void writeTo(Request.MultiPartOutputStream out) throws IOException {
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            FormData.Entry entry = (FormData.Entry)iterator.next();
            out.write(entry.toBytes());
        }

        iterator = this.blobs.iterator();

        while(iterator.hasNext()) {
            FormData.Blob blob = (FormData.Blob)iterator.next();
            out.write(blob.getHeaderBytes());

            try {
                int size = 4096;
                byte[] buffer = new byte[size];
                // Copies in 4096-byte chunks until the stream returns -1; the bytes sent match
                // getLength only if the stream yields exactly the size given to the Blob
                // constructor.
                for(int read = blob.stream.read(buffer, 0, size); read != -1; read = blob.stream.read(buffer, 0, size)) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Closed even if writing fails, so the FormData owns the stream once it has been
                // added.
                blob.stream.close();
            }

            out.write("\r\n".getBytes());
        }

        out.writeBytes("--********________********--\r\n");
        out.flush();
    }

    public final long getLength() {
        return this.length;
    }

    public final static class Blob {
        private final String fileName;
        private final String contentType;
        private final String name;
        final InputStream stream;
        final long size;

        public Blob(String name, String fileName, InputStream stream, String contentType, long size) {
            this.name = name;
            this.fileName = fileName;
            this.stream = stream;
            this.contentType = contentType;
            // Total part size is the header bytes, plus the declared data size, plus 2 for the
            // CRLF that writeTo adds after the data.
            this.size = this.getHeaderBytes().length + size + "\r\n".getBytes().length;
        }

        final byte[] getHeaderBytes() {
            return ("--********________********\r\nContent-Disposition: form-data; name=\"" + this.name + "\";filename=\"" + this.fileName + "\"\r\nContent-Type: " + this.contentType + "\r\nContent-Transfer-Encoding: binary\r\n\r\n").getBytes();
        }
    }

    public final static class Entry {
        private final String name;
        private final String value;
        final int size;

        Entry(String name, String value) {
            this.name = name;
            this.value = value;
            // Computed once from the same bytes toBytes returns, using the platform default
            // charset, so the length matches what writeTo sends.
            this.size = this.toBytes().length;
        }

        final byte[] toBytes() {
            return ("--********________********\r\nContent-Disposition: form-data; name=\"" + this.name + "\"\r\nContent-Type: text/plain; charset=utf-8\r\n" + "\r\n" + this.value + "\r\n").getBytes();
        }
    }
}
