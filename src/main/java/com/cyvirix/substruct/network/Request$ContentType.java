package com.cyvirix.substruct.network;

/**
 * toString gives the header value. The multipart boundary must match the one written by FormData,
 * its Entry and its Blob.
 */
public enum Request$ContentType {
    FORM,
    JSON,
    MULTIPART;

    @Override
    public final String toString() {
        switch(this) {
            case FORM:
                return "application/x-www-form-urlencoded";
            case JSON:
                return "application/json";
            case MULTIPART:
                return "multipart/form-data;boundary=********________********";
            default:
                throw new IllegalArgumentException("Invalid ContentType");
        }
    }
}
