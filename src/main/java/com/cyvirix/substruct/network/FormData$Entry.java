package com.cyvirix.substruct.network;

public final class FormData$Entry {
    private final String name;
    private final String value;
    final int size;

    /**
     * size is measured from the same bytes toBytes later writes, so the form total matches what is
     * sent.
     */
    FormData$Entry(String name, String value) {
        this.name = name;
        this.value = value;
        this.size = this.toBytes().length;
    }

    final byte[] toBytes() {
        return ("--********________********\r\nContent-Disposition: form-data; name=\"" + this.name + "\"\r\nContent-Type: text/plain; charset=utf-8\r\n" + "\r\n" + this.value + "\r\n").getBytes();
    }
}
