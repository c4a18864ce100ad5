package com.flurry.sdk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One logged error with its details. The record is built once; size() is its size in bytes, which
 * the report counts against its limit, and getRecord() the record itself.
 */
public class LoggedError {
    private final byte[] record;

    public LoggedError(long time, String errorId, String message) throws IOException {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutput);
        dataOutput.writeLong(time);
        dataOutput.writeUTF(errorId);
        // An int length, so details longer than writeUTF's 65535 bytes still fit.
        byte[] details = message.getBytes(StandardCharsets.UTF_8);
        dataOutput.writeInt(details.length);
        dataOutput.write(details);
        this.record = byteOutput.toByteArray();
    }

    public int size() {
        return this.record.length;
    }

    public byte[] getRecord() {
        return this.record;
    }
}
