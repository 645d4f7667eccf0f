/*
 * Event origins, each with a fixed int code. The static block fills BY_CODE so a code maps back to
 * its constant, and an unknown code yields null.
 */
package app.rules;

import java.util.HashMap;

public enum EventOrigin {

    ENCOriginal(0),

    MobileOriginal(1),

    ENCReply(2),

    MobileReply(3);

    public static final HashMap<Integer, EventOrigin> BY_CODE = new HashMap<>();
    public final int code;

    static {
        EventOrigin[] values = values();
        for(EventOrigin o : values) {
            BY_CODE.put(o.code,o);
        }
    }

    private EventOrigin(int code) { this.code = code; }
}
