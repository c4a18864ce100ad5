/*
 * Checks the byte layout SerializedReport writes for a Report, read back field by field with
 * DataInputStream after a full serialize and deserialize. One test fills every setter and expects
 * the version-5 layout, with an error-detail cap and its warning. One leaves most fields unset and
 * expects defaults and zero counts. One expects an over-long raw record to be refused.
 */
package com.flurry.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SerializedReportTest {

    /**
     * Serializes with one Serializer and deserializes with a fresh one, then returns the
     * deserialized report's bytes, so each assertion checks what survives the whole round trip.
     */
    private static byte[] roundTrip(SerializedReport report) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SerializedReport.Serializer().serialize(out, report);
        return ((SerializedReport) new SerializedReport.Serializer()
                .deserialize(new ByteArrayInputStream(out.toByteArray()))).getBytes();
    }

    @Test
    public void filledReportRoundTripsInVersion5LayoutWithDetailCap() throws Exception {
        Report report = new Report();
        report.a("session");
        report.a(1L);
        report.b(2L);
        report.c(3L);
        report.a(Collections.singletonMap("k", "v"));
        report.b("f");
        report.c("g");
        report.a(7);
        report.b(8);
        report.d("j");
        Location location = new Location("gps");
        location.setLatitude(12.34567);
        location.setLongitude(-0.0005);
        location.setAccuracy(5f);
        report.setLocation(location);
        report.c(9);
        report.a((byte) 10);
        report.a(Long.valueOf(11L));
        EventCounter counter = new EventCounter();
        counter.count = 4;
        report.setEventCounters(Collections.singletonMap("evt", counter));
        LoggedEvent event = new LoggedEvent("evt", 12L, Collections.singletonMap("p", "q"));
        report.setEvents(Collections.singletonList(event));
        report.a(true);
        report.d(13);
        // 30000 + 150000 passes 160000: only the first detail is kept, the small third one too is dropped.
        LoggedError first = new LoggedError(14L, "e1", StringUtils.repeat('x', 30000));
        List<LoggedError> details = Arrays.asList(first, new LoggedError(15L, "e2", StringUtils.repeat('y', 150000)),
                new LoggedError(16L, "e3", "z"));
        report.setErrors(details);

        byte[] bytes = roundTrip(new SerializedReport(report));

        DataInputStream data = new DataInputStream(new ByteArrayInputStream(bytes));
        assertEquals(5, data.readShort());
        assertEquals("session", data.readUTF());
        assertEquals(1L, data.readLong());
        assertEquals(2L, data.readLong());
        assertEquals(3L, data.readLong());
        assertEquals(1, data.readShort());
        assertEquals("k", data.readUTF());
        assertEquals("v", data.readUTF());
        assertEquals(0, data.readByte());
        assertEquals("f", data.readUTF());
        assertEquals("g", data.readUTF());
        assertEquals(7, data.readByte());
        assertEquals(8, data.readByte());
        assertEquals("j", data.readUTF());
        assertTrue(data.readBoolean());
        // The coordinates come back rounded to three decimals: 12.34567 becomes 12.346 and -0.0005
        // becomes -0.001, and the delta of 0 demands exactly those values.
        assertEquals(12.346, data.readDouble(), 0);
        assertEquals(-0.001, data.readDouble(), 0);
        assertEquals(5f, data.readFloat(), 0);
        assertEquals(9, data.readInt());
        assertEquals(-1, data.readByte());
        assertEquals(-1, data.readByte());
        assertEquals(10, data.readByte());
        assertTrue(data.readBoolean());
        assertEquals(11L, data.readLong());
        assertEquals(1, data.readShort());
        assertEquals("evt", data.readUTF());
        assertEquals(4, data.readInt());
        assertEquals(1, data.readShort());
        // The event is written as its own toByteArray bytes, so they are compared whole instead of
        // field by field.
        byte[] eventBytes = new byte[event.toByteArray().length];
        data.readFully(eventBytes);
        assertArrayEquals(event.toByteArray(), eventBytes);
        assertTrue(data.readBoolean());
        assertEquals(13, data.readInt());
        assertEquals(1, data.readShort());
        // Only the first detail is present, written as exactly first.size() bytes that match its
        // record, and the count before it is 1, not 3.
        byte[] detailBytes = new byte[first.size()];
        data.readFully(detailBytes);
        assertArrayEquals(first.getRecord(), detailBytes);
        assertEquals(-1, data.readInt());
        assertEquals(0, data.readShort());
        assertEquals(0, data.readShort());
        assertEquals(0, data.readShort());
        // read() gives -1 at end of stream, so nothing follows the last short.
        assertEquals(-1, data.read());

        ShadowLog.LogItem warning = ShadowLog.getLogsForTag("SerializedReport").get(0);
        assertEquals(Log.WARN, warning.type);
        assertEquals("Error Log size exceeded. No more event details logged.", warning.msg);
    }

    @Test
    public void unsetReportWritesDefaultsAndZeroCounts() throws Exception {
        Report report = new Report();
        report.a("s");
        report.b("f");
        report.c("g");
        report.d("j");

        DataInputStream data = new DataInputStream(new ByteArrayInputStream(roundTrip(new SerializedReport(report))));
        // Skips the version short (2), "s" in modified UTF-8 with its two-byte length (2 + 1 = 3)
        // and three longs (24), which lands on the map count.
        data.skipBytes(2 + 3 + 3 * 8);
        assertEquals(0, data.readShort());
        // "f" and "g" take 3 bytes each, and two single bytes follow them.
        data.skipBytes(3 + 3 + 2);
        // Skips "j". With the boolean after it false, no coordinates follow, so the next value is
        // the int that was 9 in the filled report.
        data.skipBytes(3);
        assertFalse(data.readBoolean());
        assertEquals(-1, data.readInt());
        data.skipBytes(3);
        assertFalse(data.readBoolean());
        // With the flag before them false, no long follows, and the counter map and the event list
        // each write a zero count.
        assertEquals(0, data.readShort());
        assertEquals(0, data.readShort());
        assertFalse(data.readBoolean());
        assertEquals(-1, data.readInt());
        // An empty detail list writes a zero count and, unlike the filled report, logs no cap
        // warning.
        assertEquals(0, data.readShort());
        assertTrue(ShadowLog.getLogsForTag("SerializedReport").isEmpty());

        // An empty record comes back from the round trip with null bytes.
        assertNull(roundTrip(new SerializedReport(new byte[0])));
    }

    @Test(expected = IOException.class)
    public void aRecordTooLongForItsLengthPrefixIsRefused() throws Exception {
        // The test expects an IOException from the round trip of a 70000-byte record, a length
        // above 65535, the largest unsigned 16-bit value.
        roundTrip(new SerializedReport(new byte[70000]));
    }
}
