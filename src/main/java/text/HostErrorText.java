package text;

import android.app.Activity;

/**
 * Builds the text of the "host must implement ..." errors of the fragments.
 */
public final class HostErrorText {
    private HostErrorText() {
    }

    public static String appendActivityLine(Activity activity, StringBuilder builder, String suffix)
    {
        // Appends to the caller's builder and returns its full text, including whatever it held
        // before.
        builder.append(activity.toString());
        builder.append(suffix);
        return builder.toString();
    }
}
