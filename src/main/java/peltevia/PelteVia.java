package peltevia;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The ELD event data check value of the FMCSA ELD technical specification: the characters of the
 * event's type, code, date, time, vehicle miles, engine hours, latitude, longitude, power unit
 * number and the driver's ELD user name are mapped to numbers and summed; the lowest byte of the
 * sum is rotated left three bits and XORed with 0xC3, and written as two hexadecimal digits.
 */
public final class PelteVia {
    private PelteVia() {
    }

    public static String computeDataCheck(EmployeeLogEldEvent event, String userName) {
        Date when = event.getEventDateTime();
        StringBuilder text = new StringBuilder();
        text.append(event.getEventType() == null ? "" : Integer.toString(event.getEventType().code));
        text.append(event.getEventCode());
        if (when != null) {
            text.append(format("MMddyy", when)).append(format("HHmmss", when));
        }
        append(text, event.getAccumulatedVehicleMilesRounded());
        append(text, event.getEngineHoursIfApplicable());
        append(text, event.getLatitude());
        append(text, event.getLongitude());
        append(text, event.getTractorNumber());
        append(text, userName);

        int sum = 0;
        for (int i = 0; i < text.length(); i++) {
            sum += charValue(text.charAt(i));
        }
        int low = sum & 0xFF;
        int rotated = ((low << 3) | (low >>> 5)) & 0xFF;
        return String.format(Locale.US, "%02X", rotated ^ 0xC3);
    }

    /** Digits count as their value, capitals as their position in the alphabet after 16 ('A' is 17), lowercase letters after 48 ('a' is 49), anything else as 0. */
    private static int charValue(char c) {
        if (c >= '1' && c <= '9') return c - '0';
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) return c - '0';
        return 0;
    }

    private static void append(StringBuilder text, Object value) {
        if (value != null) {
            text.append(value);
        }
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
