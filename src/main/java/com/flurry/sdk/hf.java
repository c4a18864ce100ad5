package com.flurry.sdk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * One logged event. e() gives its record, which carries its own counts so that records can be
 * written one after another with no length prefix.
 */
public class hf {
    private final String a;
    private final long b;
    private final Map<String, String> c;

    public hf(String name, long time, Map<String, String> params) {
        this.a = name;
        this.b = time;
        this.c = params;
    }

    public byte[] e() throws IOException {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutput);
        dataOutput.writeUTF(this.a);
        dataOutput.writeLong(this.b);
        if (this.c == null) {
            dataOutput.writeShort(0);
        } else {
            dataOutput.writeShort(this.c.size());
            for (Map.Entry<String, String> entry : this.c.entrySet()) {
                dataOutput.writeUTF(entry.getKey());
                dataOutput.writeUTF(entry.getValue());
            }
        }
        return byteOutput.toByteArray();
    }
}
