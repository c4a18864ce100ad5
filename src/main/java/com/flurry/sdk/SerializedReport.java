/*
 * Encodes a Report into a binary record with DataOutputStream and keeps only the resulting bytes.
 * Serializer stores each record behind a two-byte unsigned length and reads it back without
 * parsing the payload. The constructor's write order is the layout, so reordering or dropping a
 * write changes the bytes of every record. serialize and deserialize delegate to write and read.
 */
package com.flurry.sdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class SerializedReport {
    private static final String TAG = SerializedReport.class.getSimpleName();
    /**
     * Null when read gets a zero length, or when the byte[] constructor is given null.
     */
    byte[] bytes;

    /**
     * Used only by read, so bytes stays null for a zero-length record.
     */
    private SerializedReport() {
    }

    public SerializedReport(Report report) throws IOException {
        DataOutputStream dataOutput = null;
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(byteOutput);
            dataOutput.writeShort(5);
            // writeUTF throws UTFDataFormatException for strings whose encoded form exceeds 65535
            // bytes; that exception is logged and rethrown below.
            dataOutput.writeUTF(report.a());
            dataOutput.writeLong(report.b());
            dataOutput.writeLong(report.c());
            dataOutput.writeLong(report.d());
            Map<String, String> stringMap = report.e();
            // A null map writes count 0, which is the same bytes as an empty map.
            if (stringMap == null) {
                dataOutput.writeShort(0);
            } else {
                dataOutput.writeShort(stringMap.size());
                for (Map.Entry<String, String> entry : stringMap.entrySet()) {
                    dataOutput.writeUTF(entry.getKey());
                    dataOutput.writeUTF(entry.getValue());
                    // Each entry is key, value, then a zero byte; a null value throws
                    // NullPointerException in writeUTF.
                    dataOutput.writeByte(0);
                }
            }
            dataOutput.writeUTF(report.f());
            dataOutput.writeUTF(report.g());
            dataOutput.writeByte(report.h());
            dataOutput.writeByte(report.i());
            dataOutput.writeUTF(report.j());
            // A presence flag precedes the location. Latitude and longitude pass through
            // Utils.round with 3 before writing, while accuracy is written raw as a float.
            if (report.getLocation() == null) {
                dataOutput.writeBoolean(false);
            } else {
                dataOutput.writeBoolean(true);
                dataOutput.writeDouble(Utils.round(report.getLocation().getLatitude(), 3));
                dataOutput.writeDouble(Utils.round(report.getLocation().getLongitude(), 3));
                dataOutput.writeFloat(report.getLocation().getAccuracy());
            }
            dataOutput.writeInt(report.l());
            // Two constant bytes sit between l and m; they must stay to keep later offsets
            // unchanged.
            dataOutput.writeByte(-1);
            dataOutput.writeByte(-1);
            dataOutput.writeByte(report.m());
            // A reader must test this flag before expecting the eight-byte long.
            if (report.n() == null) {
                dataOutput.writeBoolean(false);
            } else {
                dataOutput.writeBoolean(true);
                dataOutput.writeLong(report.n());
            }
            Map<String, EventCounter> valueMap = report.getEventCounters();
            if (valueMap == null) {
                dataOutput.writeShort(0);
            } else {
                dataOutput.writeShort(valueMap.size());
                for (Map.Entry<String, EventCounter> entry : valueMap.entrySet()) {
                    dataOutput.writeUTF(entry.getKey());
                    // Only the count is written, as an int; a null counter value throws
                    // NullPointerException.
                    dataOutput.writeInt(entry.getValue().count);
                }
            }
            List<LoggedEvent> itemList = report.getEvents();
            if (itemList == null) {
                dataOutput.writeShort(0);
            } else {
                dataOutput.writeShort(itemList.size());
                for (LoggedEvent item : itemList) {
                    // Event bytes are concatenated without any per-event length written here.
                    dataOutput.write(item.toByteArray());
                }
            }
            dataOutput.writeBoolean(report.q());
            List<LoggedError> detailList = report.getErrors();
            // Counts leading errors until the running size total passes 160000. For sizes 100000,
            // 50000 and 20000, the totals are 100000, 150000 and 170000, giving count 2; later
            // errors are skipped even if small.
            int count = 0;
            if (detailList != null) {
                // Only as many details are written as fit into the size limit.
                int totalSize = 0;
                for (int index = 0; index < detailList.size(); index++) {
                    totalSize += detailList.get(index).size();
                    if (totalSize > 160000) {
                        LogWriter.println(Log.WARN, TAG, "Error Log size exceeded. No more event details logged.");
                        break;
                    }
                    count++;
                }
            }
            // r is written before the error count, even though the count is computed first.
            dataOutput.writeInt(report.r());
            dataOutput.writeShort(count);
            for (int index = 0; index < count; index++) {
                // detailList is non-null here, since count stays 0 when the list is null.
                dataOutput.write(detailList.get(index).getRecord());
            }
            // Fixed trailing fields: an int -1 followed by three zero shorts.
            dataOutput.writeInt(-1);
            dataOutput.writeShort(0);
            dataOutput.writeShort(0);
            dataOutput.writeShort(0);
            // bytes is assigned only after every write succeeds, so a failure leaves no instance.
            this.bytes = byteOutput.toByteArray();
        } catch (IOException e) {
            // Only IOException is logged here; a NullPointerException passes straight through, and
            // finally still runs.
            LogWriter.println(Log.ERROR, TAG, "", e);
            throw e;
        } finally {
            Utils.closeQuietly(dataOutput);
        }
    }

    /**
     * Stores the given array reference as is.
     */
    public SerializedReport(byte[] data) {
        this.bytes = data;
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    public static class Serializer implements RecordSerializer {
        public SerializedReport read(InputStream inputStream) throws IOException {
            // A null stream yields null rather than an exception.
            if (inputStream == null) {
                return null;
            }
            // close is overridden as a no-op, so closing this wrapper never closes the caller's
            // stream.
            DataInputStream dataInput = new DataInputStream(inputStream) {
                @Override
                public void close() {
                }
            };
            SerializedReport result = new SerializedReport();
            // The length is read as unsigned, 0 to 65535; an early end of stream throws
            // EOFException.
            byte[] bytes = new byte[dataInput.readUnsignedShort()];
            // A zero length leaves bytes null, so both null and empty payloads read back as null.
            if (bytes.length > 0) {
                dataInput.readFully(bytes);
                result.bytes = bytes;
            }
            return result;
        }

        public void write(OutputStream outputStream, SerializedReport value) throws IOException {
            // A null stream or value writes nothing and raises no error.
            if (outputStream != null && value != null) {
                DataOutputStream dataOutput = new DataOutputStream(outputStream) {
                    @Override
                    public void close() {
                    }
                };
                // A null payload is written as length 0.
                int i = 0;
                if (value.bytes != null) {
                    i = value.bytes.length;
                }
                // The prefix is an unsigned short: a longer record could not be read back.
                if (i > 65535) {
                    throw new IOException("record of " + i + " bytes exceeds 65535");
                }
                // After the check, a value such as 65535 is written as 0xFFFF and read back as
                // 65535 by readUnsignedShort.
                dataOutput.writeShort(i);
                if (i > 0) {
                    dataOutput.write(value.bytes);
                }
                // Forwards the flush to the caller's stream, since close is disabled.
                dataOutput.flush();
            }
        }

        @Override
        public void serialize(OutputStream outputStream, Object obj) throws IOException {
            // Throws ClassCastException for any object that is not a SerializedReport.
            write(outputStream, (SerializedReport) obj);
        }

        @Override
        public Object deserialize(InputStream inputStream) throws IOException {
            // Returns null for a null stream.
            return read(inputStream);
        }
    }
}
