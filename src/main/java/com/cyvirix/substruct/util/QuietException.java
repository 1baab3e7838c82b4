/*
 * IOException subtype that carries only a message and adds no behavior.
 */
package com.cyvirix.substruct.util;

import java.io.IOException;

public class QuietException extends IOException {
    public QuietException(String str) {
        super(str);
    }
}
