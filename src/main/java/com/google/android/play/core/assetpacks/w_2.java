package com.google.android.play.core.assetpacks;

/**
 * Framing of the tethered USB ELD's text protocol: a command goes out as a backslash, its hex text
 * and a carriage return ("\030D7F" CR); USBTetheredService.readBytes decodes the reply frame to
 * bytes, which are shown again as hex text.
 */
public final class w_2 {
    private w_2() {
    }

    /** The command text framed for the device: '\' + text + CR. */
    public static byte[] o(byte[] text) {
        byte[] frame = new byte[text.length + 2];
        frame[0] = '\\';
        System.arraycopy(text, 0, frame, 1, text.length);
        frame[frame.length - 1] = 0x0D;
        return frame;
    }

    /** The bytes as lower-case hex text, two digits each. */
    public static String E(byte[] data) {
        StringBuilder text = new StringBuilder(data.length * 2);
        for (byte b : data) {
            text.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return text.toString();
    }
}
