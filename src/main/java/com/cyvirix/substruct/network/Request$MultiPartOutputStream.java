package com.cyvirix.substruct.network;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Its inherited writeBytes writes the closing boundary one byte per char.
 */
public class Request$MultiPartOutputStream extends DataOutputStream {
    public Request$MultiPartOutputStream(OutputStream out) {
        super(out);
    }
}
