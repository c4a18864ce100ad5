package com.flurry.sdk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * One logged event. toByteArray() gives its record, which carries its own counts so that records
 * can be written one after another with no length prefix.
 */
public class LoggedEvent {
    private final String name;
    private final long time;
    private final Map<String, String> params;

    public LoggedEvent(String name, long time, Map<String, String> params) {
        this.name = name;
        this.time = time;
        this.params = params;
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutput);
        dataOutput.writeUTF(this.name);
        dataOutput.writeLong(this.time);
        if (this.params == null) {
            dataOutput.writeShort(0);
        } else {
            dataOutput.writeShort(this.params.size());
            for (Map.Entry<String, String> entry : this.params.entrySet()) {
                dataOutput.writeUTF(entry.getKey());
                dataOutput.writeUTF(entry.getValue());
            }
        }
        return byteOutput.toByteArray();
    }
}
