package sdk.pendo.io;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Pendo analytics SDK (sdk.pendo.io.Pendo), which is not on Maven Central. It
 * offers only the two calls the app makes, setup and startSession, and sends nothing anywhere:
 * it keeps the key and the last session's visitor, account and properties, and logs them.
 */
public final class Pendo {

    private static final String TAG = "Pendo";

    static String apiKey;
    static String visitorId;
    static String accountId;
    static Map<?, ?> visitorData;
    static Map<?, ?> accountData;

    private Pendo() {
    }

    /** Keeps the application key; options and callback are not used by this stand-in. */
    public static void setup(Context context, String key, Object options, Object callback) {
        apiKey = key;
        Log.i(TAG, "setup, key " + (key == null ? "none" : "set"));
    }

    /** Records the session's visitor, account and their properties. */
    public static void startSession(String visitor, String account, Map<?, ?> visitorProperties, Map<?, ?> accountProperties) {
        visitorId = visitor;
        accountId = account;
        visitorData = visitorProperties;
        accountData = accountProperties;
        Log.i(TAG, "startSession visitor=" + visitor + " account=" + account);
    }
}
