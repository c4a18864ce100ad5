package com.flurry.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serializer of one record type: a writes a value to a stream, b reads one back.
 */
public interface jh {
    void a(OutputStream outputStream, Object obj) throws IOException;

    Object b(InputStream inputStream) throws IOException;
}
