package com.fennolor.ecg.base;

import java.io.IOException;

/**
 * The device's input, e.g. a socket's input stream (InputStream::read fits). The caller
 * implements it.
 */
public interface Ireader {
    /**
     * Reads into buffer and returns how many bytes it read, or -1 once the link has ended.
     */
    int read(byte[] buffer) throws IOException;
}
