/*
 * Decodes the longer record layout: on top of the base fields it reads trip distance, engine hours
 * and trip duration, and derives a 12-character vehicle id. Records whose length byte is below 52
 * get an id built from the device id plus a checksum byte, chosen by matching the fixed model "G7"
 * against EventCodes.codes; longer records take it from the serial-number bytes. toDetailedRecord
 * and toString expose the fields, masking flags 1, 16 and 32 with the ignore switches of the
 * shared SessionState.
 */
package app.selralin;

import app.state.SessionState;

import org.joda.time.DateTime;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class ExtendedTelemetryRecord extends TelemetryRecord {
    /**
     * These three start at -1 and the id starts empty, but both constructor branches overwrite all
     * four.
     */
    public float tripOdometer = -1.0f;
    public float engineHours = -1.0f;
    public float tripDuration = -1.0f;
    public String vehicleId = "";

    public ExtendedTelemetryRecord() {
        // A zeroed 54-byte buffer has a length byte of 0, so it takes the short-record branch and
        // never reaches the serial-number copy that needs 55 bytes.
        this(new byte[54]);
    }

    public ExtendedTelemetryRecord(byte[] bArr) {
        super(bArr);
        // Unsigned 32-bit little-endian count scaled by 0.1 and then by 0.6213712, so a raw 1000
        // gives about 62.137.
        this.tripOdometer = ((float) unsignedInt(readInt(bArr, RecordField.TRIP_ODOMETER))) * 0.1f * 0.6213712f;
        // Engine hours keep only the 0.1 scale: a raw 1234 becomes 123.4.
        this.engineHours = ((float) unsignedInt(readInt(bArr, RecordField.TOTAL_ENGINE_HOURS))) * 0.1f;
        // Trip duration is the raw unsigned count; toString prints it truncated to an int of
        // seconds.
        this.tripDuration = (float) unsignedInt(readInt(bArr, RecordField.TRIP_DURATION));
        // length comes from a signed byte, so a length byte of 0x80 or more reads negative and
        // also lands in this branch.
        if (this.length < 52) {
            // Short records carry no serial number: build the id from the device id and a model checksum
            String format = String.format("%08X", Long.valueOf(unsignedInt(readInt(bArr, RecordField.GO_DEVICE_ID))));
            // Formatting the unsigned id as eight hex digits and parsing it back keeps the same 32
            // bits, so raw bytes 78 56 34 12 give 0x12345678 here.
            int parseInt = (int) Long.parseLong(format, 16);
            StringBuilder sb = new StringBuilder("G7");
            DeviceStatus device = new DeviceStatus();
            // Both deviceName and model are always "G7" at this point, so the lookup and switch
            // below act on that fixed model.
            String model = (device.deviceName = "G7".toUpperCase()).toUpperCase();
            int i = 0;
            // Takes the key of the first EventCodes.codes entry whose value is a prefix of the
            // model; if none matches, i stays 0 and the switch decides.
            Iterator<Map.Entry<Integer, String>> it = EventCodes.codes.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, String> next = it.next();
                if (model.startsWith(next.getValue())) {
                    i = next.getKey().intValue();
                    break;
                }
            }
            AbstractMap.SimpleEntry<String, DeviceStatus> simpleEntry;
            // A positive match marks the device connected, which selects the XOR checksum below.
            if (i > 0) {
                device.connected = true;
                simpleEntry = new AbstractMap.SimpleEntry<>("", device);
            } else {
                // With deviceName fixed at "G7", this switch takes the active case, which selects
                // the plain checksum of the id.
                switch (device.deviceName) {
                    case "G3":
                    case "G4":
                    case "G5":
                    case "G6":
                    case "G7":
                    case "GD":
                    case "GV":
                        device.active = true;
                        simpleEntry = new AbstractMap.SimpleEntry<>("", device);
                        break;
                    case "G2":
                    case "GP":
                    case "GT":
                    case "SA":
                    case "SB":
                    case "SC":
                        simpleEntry = new AbstractMap.SimpleEntry<>("", device);
                        break;
                    default:
                        device.deviceName = null;
                        simpleEntry = new AbstractMap.SimpleEntry<>("G7", device);
                        break;
                }
            }
            byte checksumByte;
            if (simpleEntry.getValue() != null) {
                DeviceStatus deviceStatus = simpleEntry.getValue();
                // Checksum choice goes active first, then connected, then a character sum of the
                // hex id.
                if (deviceStatus.active) {
                    checksumByte = EventCodes.checksumByte(parseInt);
                } else if (deviceStatus.connected) {
                    // Connected devices XOR the checksum of the constant 105 with the checksum of
                    // the id.
                    checksumByte = (byte) (EventCodes.checksumByte(105) ^ EventCodes.checksumByte(parseInt));
                } else {
                    // Sums the character codes of the eight hex digits and keeps the low byte: for
                    // id 0, "00000000" sums to 384, which truncates to 0x80.
                    String format2 = String.format("%08X", Integer.valueOf(parseInt));
                    int charSum = 0;
                    for (int pos = 0; pos < format2.length(); pos++) {
                        charSum += format2.charAt(pos);
                    }
                    checksumByte = (byte) charSum;
                }
            } else {
                checksumByte = (byte) (EventCodes.checksumByte(105) ^ EventCodes.checksumByte(parseInt));
            }
            // Result is "G7", two hex digits of the checksum, then eight of the id; checksum 0xAB
            // with id 0x12345678 gives G7AB12345678.
            this.vehicleId = sb.append(String.format("%02X", Byte.valueOf(checksumByte))).append(String.format("%08X", Integer.valueOf(parseInt))).toString();
            return;
        }
        // Long records take the id from the 12 ASCII serial-number bytes at offset 43, so the
        // buffer must hold at least 55 bytes or arraycopy throws IndexOutOfBoundsException.
        RecordField recordField = RecordField.GO_SERIAL_NUMBER;
        byte[] bArr2 = new byte[recordField.size];
        System.arraycopy(bArr, recordField.offset, bArr2, 0, recordField.size);
        StringBuilder sb2 = new StringBuilder(new String(bArr2, StandardCharsets.US_ASCII));
        // Overwrites the second character with '7', so a serial beginning "G9" comes out beginning
        // "G7".
        sb2.setCharAt(1, '7');
        this.vehicleId = sb2.toString();
    }

    /**
     * Copies fields by position into SelralinMotionState. Flags 1, 16 and 32 are cleared when the session
     * says to ignore them.
     */
    public final SelralinMotionState toDetailedRecord() {
        SelralinMotionState motionState2 = new SelralinMotionState();
        // The timestamp is epoch milliseconds, as built by the base constructor.
        motionState2.timestamp = new DateTime(this.timestamp);
        motionState2.speed = this.latitude;
        motionState2.distance = this.longitude;
        motionState2.maxSpeed = this.speed;
        motionState2.minSpeed = this.rpm;
        motionState2.startSpeed = this.odometer;
        motionState2.endSpeed = this.rawOdometer;
        motionState2.recordedFlag = (this.statusFlags & 1) != 0 && !SessionState.getInstance().gpsLatchIgnored;
        motionState2.reportedFlag = (this.statusFlags & 2) != 0;
        motionState2.pendingFlag = (this.statusFlags & 4) != 0;
        motionState2.activeFlag = (this.statusFlags & 8) != 0;
        motionState2.lowestReading = this.tripOdometer;
        motionState2.highestReading = this.engineHours;
        motionState2.averageReading = this.tripDuration;
        motionState2.movingFlag = (this.statusFlags & 16) != 0 && !SessionState.getInstance().engineSpeedIgnored;
        motionState2.stoppedFlag = (this.statusFlags & 32) != 0 && !SessionState.getInstance().engineOdometerIgnored;
        return motionState2;
    }

    @Override
    public final String toString() {
        // Appends the extended fields to the base text; trip duration is truncated to an int for
        // %d, and the two engine flags use the same masking as toDetailedRecord.
        return super.toString() + String.format(Locale.getDefault(), "\nTrip Odometer: %.1f\nEngine Hours: %.1f\nTrip Engine Seconds: %d\nVehicle ID: %s\nSpeed from Engine: %b\nOdo from Engine: %b", Float.valueOf(this.tripOdometer), Float.valueOf(this.engineHours), Integer.valueOf((int) this.tripDuration), this.vehicleId, Boolean.valueOf((this.statusFlags & 16) != 0 && !SessionState.getInstance().engineSpeedIgnored), Boolean.valueOf((this.statusFlags & 32) != 0 && !SessionState.getInstance().engineOdometerIgnored));
    }
}
