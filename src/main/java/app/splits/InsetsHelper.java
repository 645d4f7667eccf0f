/*
 * Wrapper that sets system window insets on a WindowInsets builder in one static call.
 */
package app.splits;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class InsetsHelper {

    public static void setSystemInsets(WindowInsets.Builder builder,
                                       Insets insets) {
        builder.setSystemWindowInsets(insets);
    }
}
