package com.cyvirix.substruct.network;

import java.io.InputStream;

public final class FormData$Blob {
    private final String fileName;
    private final String contentType;
    private final String name;
    final InputStream stream;
    final long size;

    /**
     * size must be exactly the number of bytes the stream yields, since the total drives
     * fixed-length streaming.
     */
    public FormData$Blob(String name, String fileName, InputStream stream, String contentType, long size) {
        this.name = name;
        this.fileName = fileName;
        this.stream = stream;
        this.contentType = contentType;
        // Stored size covers the header, the payload and the trailing CRLF.
        this.size = this.getHeaderBytes().length + size + "\r\n".getBytes().length;
    }

    final byte[] getHeaderBytes() {
        return ("--********________********\r\nContent-Disposition: form-data; name=\"" + this.name + "\";filename=\"" + this.fileName + "\"\r\nContent-Type: " + this.contentType + "\r\nContent-Transfer-Encoding: binary\r\n\r\n").getBytes();
    }
}
