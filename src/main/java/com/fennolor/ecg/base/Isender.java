package com.fennolor.ecg.base;

import java.io.IOException;

/**
 * The device's output, e.g. a socket's output stream (OutputStream::write fits). The caller
 * implements it.
 */
public interface Isender {
    void send(byte[] data) throws IOException;
}
