package com.flurry.sdk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One logged error with its details. The record is built once; a() is its size in bytes, which the
 * report counts against its limit, and b() the record itself.
 */
public class hd {
    private final byte[] a;

    public hd(long time, String errorId, String message) throws IOException {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutput);
        dataOutput.writeLong(time);
        dataOutput.writeUTF(errorId);
        // An int length, so details longer than writeUTF's 65535 bytes still fit.
        byte[] details = message.getBytes(StandardCharsets.UTF_8);
        dataOutput.writeInt(details.length);
        dataOutput.write(details);
        this.a = byteOutput.toByteArray();
    }

    public int a() {
        return this.a.length;
    }

    public byte[] b() {
        return this.a;
    }
}
