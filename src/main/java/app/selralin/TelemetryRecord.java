/*
 * Decodes one fixed little-endian binary record into scaled numeric fields, with RecordField
 * giving the offset and width of each value. The constructor reads each field once; readInt and
 * unsignedInt are the shared helpers that ExtendedTelemetryRecord also uses for its extra fields.
 * equals, hashCode and toString work on the decoded values, not the raw bytes.
 */
package app.selralin;

import app.state.SessionState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TelemetryRecord {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Taken from the LENGTH byte as a signed value; ExtendedTelemetryRecord uses it to choose
     * between its short and long layouts.
     */
    public final int length;
    public float latitude = 0.0f;
    public float longitude = 0.0f;
    public long timestamp = 0;
    public byte statusFlags = 0;
    public float speed = -1.0f;
    public float rpm = -1.0f;
    public float odometer = -1.0f;
    public float rawOdometer = -1.0f;

    /**
     * Byte offset and width of each field; the fields are contiguous, so the full layout spans 55
     * bytes, ending with GO_SERIAL_NUMBER at bytes 43 to 54.
     */
    public enum RecordField {
        STX(0, 1),
        TYPE(1, 1),
        LENGTH(2, 1),
        DATETIME(3, 4),
        LATITUDE(7, 4),
        LONGITUDE(11, 4),
        SPEED(15, 1),
        RPM(16, 2),
        ODOMETER(18, 4),
        STATUS_FLAGS(22, 1),
        TRIP_ODOMETER(23, 4),
        TOTAL_ENGINE_HOURS(27, 4),
        TRIP_DURATION(31, 4),
        GO_DEVICE_ID(35, 4),
        DRIVER_ID(39, 4),
        GO_SERIAL_NUMBER(43, 12);

        public final int offset;
        public final int size;

        private RecordField(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }
    }

    public TelemetryRecord() {
        // Every field the base constructor reads ends by byte 22, so this zeroed buffer is enough
        // and decodes to zeros plus the epoch offset.
        this(new byte[54]);
    }

    public TelemetryRecord(byte[] bArr) {
        this.length = bArr[RecordField.LENGTH.offset];
        // Device time counts seconds from 2002-01-01 UTC
        this.timestamp = (unsignedInt(readInt(bArr, RecordField.DATETIME)) + 1009843200) * 1000;
        // Coordinates are signed fixed-point with seven decimals: a raw 123456789 becomes about
        // 12.3456789.
        this.latitude = (float) (((float) readInt(bArr, RecordField.LATITUDE)) * Math.pow(10.0d, -7.0d));
        this.longitude = (float) (((float) readInt(bArr, RecordField.LONGITUDE)) * Math.pow(10.0d, -7.0d));
        // Speed is one unsigned byte, so 0xFF counts as 255 rather than -1 before the 0.6213712
        // factor.
        this.speed = (bArr[RecordField.SPEED.offset] & 255) * 0.6213712f;
        RecordField recordField = RecordField.RPM;
        byte[] bArr2 = new byte[recordField.size];
        System.arraycopy(bArr, recordField.offset, bArr2, 0, recordField.size);
        // Two little-endian bytes read as an unsigned 16-bit count in quarter units: bytes 40 1F
        // give 8000 and thus 2000.0.
        this.rpm = (ByteBuffer.wrap(bArr2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 65535) * 0.25f;
        // Raw odometer keeps tenths of the unsigned count; odometer below is that value times
        // 0.6213712.
        this.rawOdometer = unsignedInt(readInt(bArr, RecordField.ODOMETER)) / 10.0f;
        this.odometer = this.rawOdometer * 0.6213712f;
        this.statusFlags = bArr[RecordField.STATUS_FLAGS.offset];
    }

    public static long unsignedInt(int i) {
        // Keeps the low 32 bits so negative ints read as large values, e.g. -1 becomes 4294967295.
        return i & 4294967295L;
    }

    public static int readInt(byte[] bArr, RecordField recordField) {
        // Needs a field at least 4 bytes wide: a narrower one makes getInt throw
        // BufferUnderflowException, and only the first 4 bytes of a wider one are read.
        byte[] bArr2 = new byte[recordField.size];
        System.arraycopy(bArr, recordField.offset, bArr2, 0, recordField.size);
        return ByteBuffer.wrap(bArr2).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof TelemetryRecord)) {
            return false;
        }
        TelemetryRecord telemetryRecord = (TelemetryRecord) obj;
        // Compares decoded values only, leaving out rawOdometer, length and any subclass fields.
        return this.timestamp == telemetryRecord.timestamp && this.latitude == telemetryRecord.latitude && this.longitude == telemetryRecord.longitude && this.odometer == telemetryRecord.odometer && this.speed == telemetryRecord.speed && this.rpm == telemetryRecord.rpm && this.statusFlags == telemetryRecord.statusFlags;
    }

    @Override
    public final int hashCode() {
        // Hashes on whole seconds of the timestamp, which equals also compares, so equal records
        // always hash alike.
        return (int) (this.timestamp / 1000);
    }

    @Override
    public String toString() {
        Locale locale = Locale.getDefault();
        SimpleDateFormat simpleDateFormat = DATE_FORMAT;
        // GPS Latch is masked by the session's ignore switch as in the subclass; the other three
        // flags show bits 2, 4 and 8 as read.
        return String.format(locale, "DateTime: %s\nLatitude: %.5f\nLongitude: %.5f\nSpeed: %.2f\nTach: %.0f\nOdometer: %.1f\nGPS Latch: %b\nIGN ON: %b\nEngine Data: %b\nDate Valid: %b", simpleDateFormat.format(new Date(this.timestamp)), Float.valueOf(this.latitude), Float.valueOf(this.longitude), Float.valueOf(this.speed), Float.valueOf(this.rpm), Float.valueOf(this.odometer), Boolean.valueOf((this.statusFlags & 1) != 0 && !SessionState.getInstance().gpsLatchIgnored), Boolean.valueOf((this.statusFlags & 2) != 0), Boolean.valueOf((this.statusFlags & 4) != 0), Boolean.valueOf((this.statusFlags & 8) != 0));
    }
}
