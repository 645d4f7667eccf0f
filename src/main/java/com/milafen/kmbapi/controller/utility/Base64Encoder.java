package com.milafen.kmbapi.controller.utility;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 text of bytes, as file uploads send them.
 */
public final class Base64Encoder {
    private Base64Encoder() {
    }

    /**
     * Encodes the first length bytes of the array.
     */
    public static String encodeBytes(byte[] source, int length) throws IOException {
        if (length < 0 || length > source.length) {
            throw new IOException("length " + length + " outside the " + source.length + " bytes given");
        }
        return Base64.getEncoder().encodeToString(length == source.length ? source : Arrays.copyOf(source, length));
    }
}
