package com.milafen.kmb;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App string helpers.
 * <p>
 * Geolocations read like "2.4 mi NE Dayton, OH" (a distance, its unit, a compass direction, then
 * the place). {@link #isGeolocation} tells whether a text has that form; {@link #convertGeolocation}
 * gives it again with the distance in kilometres (0) or miles (1). {@link #frameCommand} and
 * {@link #toHexPairs} frame commands for the USB tethered ELD, which reads and writes ASCII frames
 * of hex pairs: {@code \<hex pairs><CR>}.
 */
public final class StringHelpers {
    private static final double KM_PER_MILE = 1.609344d;
    private static final Pattern GEOLOCATION = Pattern.compile(
            "^\\s*(\\d+(?:[.,]\\d+)?)\\s*(mi|km)\\b\\s*(.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private StringHelpers() {
    }

    /** True when the text starts with a distance in miles or kilometres. */
    public static boolean isGeolocation(String text) {
        return text != null && GEOLOCATION.matcher(text).matches();
    }

    /**
     * The geolocation with its distance converted to {@code unit} (0 kilometres, 1 miles);
     * {@code whole} rounds the distance to a whole number, otherwise it keeps one decimal.
     * A text that is not a geolocation comes back unchanged.
     */
    public static String convertGeolocation(int unit, String text, boolean whole) {
        if (text == null) {
            return null;
        }
        Matcher m = GEOLOCATION.matcher(text);
        if (!m.matches()) {
            return text;
        }
        double distance = Double.parseDouble(m.group(1).replace(',', '.'));
        boolean inKm = m.group(2).equalsIgnoreCase("km");
        String targetUnit;
        if (unit == 0) {
            if (!inKm) {
                distance *= KM_PER_MILE;
            }
            targetUnit = "km";
        } else {
            if (inKm) {
                distance /= KM_PER_MILE;
            }
            targetUnit = "mi";
        }
        String number = whole
                ? Long.toString(Math.round(distance))
                : String.format(Locale.US, "%.1f", distance);
        String rest = m.group(3);
        return rest.isEmpty() ? number + " " + targetUnit : number + " " + targetUnit + " " + rest;
    }

    /** A command for the tethered ELD framed as the device expects: a backslash, the bytes, CR. */
    public static byte[] frameCommand(byte[] command) {
        byte[] frame = new byte[command.length + 2];
        frame[0] = '\\';
        System.arraycopy(command, 0, frame, 1, command.length);
        frame[frame.length - 1] = 0x0D;
        return frame;
    }

    /** The bytes of a device response as lower-case hex pairs, as they travel on the wire. */
    public static String toHexPairs(byte[] response) {
        StringBuilder sb = new StringBuilder(response.length * 2);
        for (byte b : response) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
