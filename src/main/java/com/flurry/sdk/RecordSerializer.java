package com.flurry.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serializer of one record type: serialize writes a value to a stream, deserialize reads one back.
 */
public interface RecordSerializer {
    void serialize(OutputStream outputStream, Object obj) throws IOException;

    Object deserialize(InputStream inputStream) throws IOException;
}
