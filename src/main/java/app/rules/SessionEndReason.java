/*
 * Reasons a session ended, each with an int code from 0 to 4. The static block builds BY_CODE for
 * lookup by code, and an unknown code returns null.
 */
package app.rules;

import java.util.HashMap;

public enum SessionEndReason {
    DISCONNECTED(0),

    ELD(1),

    USER_CHANGE(2),
    LOGOUT(3),
    TERMINATED_DEACTIVATED_DRIVER(4);
    public static final HashMap<Integer,SessionEndReason> BY_CODE = new HashMap<>();
    public final int code;
    static {
        SessionEndReason[] values = values();
        for(SessionEndReason v : values) {
            BY_CODE.put(v.code, v);
        }
    }

    SessionEndReason(int code) {
        this.code = code;
    }
}
