/*
 * Turns raw ELD event fields into display strings. Each helper treats a missing or out-of-range
 * input, such as null, a negative value or an unsupported type, as an empty string (or "0" for
 * deferral) rather than failing. Several helpers depend on the default locale for the decimal and
 * grouping format.
 */
package app.device.filter;

import android.text.TextUtils;

import com.milafen.kmb.StringHelpers;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;

import java.math.RoundingMode;
import java.text.NumberFormat;

import events.EventStatus;
import events.EventType;

/**
 * Shared formatting helpers for EOBR record fields.
 */
public final class EventFormatter {

    /**
     * Returns the display text for the record field that corresponds to the supplied event type.
     * @param eventType event type to render
     * @param eventStatus status code positioned in the same field
     * @return text representation; empty string if unsupported
     */
    public static String formatRecordField(EventType eventType, EventStatus eventStatus) {
        String returnText = "";
        switch (eventType) {
            case Certification:
            case LoginLogout:
            case EnginePowerUpPowerDown:
            case Malfunction_DataDiagnosticDetection:
                returnText = "";
                break;
            case DutyStatusChange:
            case IntermediateLog:
            case ChangeInDriversIndication:
            case CanadianCycleChange:
            case CanadianOperatingZone:
            case CanadianDeferral:
                // The status code is written as a decimal string, and a null status gives "".
                returnText = eventStatus != null ? Integer.toString(eventStatus.code) : "";
                break;
            default:
                returnText = "";
                break;
        }
        return returnText;
    }

    /**
     * A non-empty fallback always wins. Otherwise the value prints with two decimals in the
     * default locale unless it is null, -1 or 0, so 3.14159 gives "3.14".
     */
    public static String formatPreferredText(Double preferredValue, String fallbackValue) {
        String returnText = "";
        if (fallbackValue != null && fallbackValue.length() > 0) {
            returnText = fallbackValue;
        } else if (preferredValue != null && preferredValue != -1 && preferredValue != 0) {
            returnText = String.format("%.2f", preferredValue);
        }
        return returnText;
    }

    public static String toHexCode(int preferredValue) {
        // The value is padded to at least four uppercase hex digits: 255 gives "00FF". Larger
        // values are not cut, and -1 gives "FFFFFFFF".
        return String.format("%1$04X", preferredValue);
    }

    public static String formatDeferralTime(EmployeeLogEldEventDeferral events) {
        // This returns "0" when there is no deferral. Otherwise the deferred minutes become HHMM,
        // prefixed with 1 for status value 1 and with 2 for any other value: 95 minutes at status
        // 1 gives "1 (0135)".
        if (events == null || (events.getDeferralStatusObject().value == 0 || events.isNotDeferred()))
            return "0";
        int hours = events.getOffDutyTimeDeferred() / 60, mins = events.getOffDutyTimeDeferred() % 60;
        String retVal = "";
        if (events.getDeferralStatusObject().value == 1)
            retVal = String.format("1 (%02d%02d)", hours, mins);
        else
            retVal = String.format("2 (%02d%02d)", hours, mins);
        return retVal;
    }

    public static String formatKilometers(Float rawKms) {
        if (rawKms == null) return "";
        String returnText = "";
        if (rawKms >= 0) {
            // Miles are converted to kilometres, rounded, and capped at 9: 3 gives 5, and 10 gives
            // 9.
            int km = Math.round(rawKms * 1.609344F);
            if (km > 9) km = 9;
            returnText = Integer.toString(km);
        }
        return returnText;
    }

    public static String formatWholeNumber(Float rawNumber) {
        if (rawNumber == null) return "";
        String returnText = "";
        if (rawNumber >= 0) {
            // Math.round on a Float rounds half up to an int, so 2.5 gives "3".
            returnText = String.format("%d", Math.round(rawNumber));
        }
        return returnText;
    }

    public static String formatOneDecimal(Double rawNumber) {
        String returnText = "";
        if (rawNumber != null && rawNumber >= 0) {
            // The formatter uses the default locale with grouping and cuts to one decimal: 12.39
            // gives "12.3", and 1234.5 gives "1,234.5" in a US locale.
            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMaximumFractionDigits(1);
            formatter.setRoundingMode(RoundingMode.DOWN);
            returnText = formatter.format(rawNumber);
        }

        return returnText;
    }

    public static String formatIntegerText(Float rawNumber) {
        // intValue truncates toward zero, so 3.9 gives "3" and -0.5 gives "0" rather than "".
        Integer value = rawNumber != null ? rawNumber.intValue() : null;
        return value != null && value >= 0 ? Integer.toString(value) : "";
    }

    public static String chooseDisplayText(String eventDisplayText, String eventDisplayTextGender) {
        String displayText = "";
        // Tries StringHelpers.isGeolocation on each text in turn. If neither passes, the raw gender
        // text is preferred over eventDisplayText, and both empty gives "".
        if (StringHelpers.isGeolocation(eventDisplayText))
            displayText = StringHelpers.convertGeolocation(0, eventDisplayText, true);
        else if (StringHelpers.isGeolocation(eventDisplayTextGender))
            displayText = StringHelpers.convertGeolocation(0, eventDisplayTextGender, true);
        else if (!TextUtils.isEmpty(eventDisplayTextGender))
            displayText = eventDisplayTextGender;
        else if (!TextUtils.isEmpty(eventDisplayText))
            displayText = eventDisplayText;
        return displayText;
    }
}
