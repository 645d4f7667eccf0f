/*
 * Static table from integer event codes to short labels, plus a one-byte mixing function over an
 * int's four bytes.
 */
package app.selralin;

import java.util.HashMap;

public final class EventCodes {

    /**
     * Keys run from 10000 to 10034 in order. Labels are "C" followed by 1–9 and then A–Z, so there
     * are 35 entries. The table is filled once, when the class loads.
     */
    public static final HashMap<Integer, String> codes = new HashMap<>();
    static {
        codes.put(10000, "C1");
        codes.put(10001, "C2");
        codes.put(10002, "C3");
        codes.put(10003, "C4");
        codes.put(10004, "C5");
        codes.put(10005, "C6");
        codes.put(10006, "C7");
        codes.put(10007, "C8");
        codes.put(10008, "C9");
        codes.put(10009, "CA");
        codes.put(10010, "CB");
        codes.put(10011, "CC");
        codes.put(10012, "CD");
        codes.put(10013, "CE");
        codes.put(10014, "CF");
        codes.put(10015, "CG");
        codes.put(10016, "CH");
        codes.put(10017, "CI");
        codes.put(10018, "CJ");
        codes.put(10019, "CK");
        codes.put(10020, "CL");
        codes.put(10021, "CM");
        codes.put(10022, "CN");
        codes.put(10023, "CO");
        codes.put(10024, "CP");
        codes.put(10025, "CQ");
        codes.put(10026, "CR");
        codes.put(10027, "CS");
        codes.put(10028, "CT");
        codes.put(10029, "CU");
        codes.put(10030, "CV");
        codes.put(10031, "CW");
        codes.put(10032, "CX");
        codes.put(10033, "CY");
        codes.put(10034, "CZ");
    }
    public static byte checksumByte(int value) {
        // Each shifted term is offset by a different constant before the XOR. For 10000 (0x2710)
        // the terms are 3, 2 and 0x27+1=0x28, giving 0x2739. Only the low byte, 0x39, is returned.
        // The shifts are arithmetic, so negative inputs carry their sign bits into the terms.
        value = value ^ ((value >> 24) + 3) ^ ((value >> 16) + 2) ^ ((value >> 8) + 1);
        return (byte) value;
    }
}
