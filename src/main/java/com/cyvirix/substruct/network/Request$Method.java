package com.cyvirix.substruct.network;

public enum Request$Method {
    GET,
    POST,
    DELETE;

    /**
     * The name goes straight to setRequestMethod, so each constant must be an HTTP method.
     */
    @Override
    public final String toString() {
        return this.name();
    }
}
