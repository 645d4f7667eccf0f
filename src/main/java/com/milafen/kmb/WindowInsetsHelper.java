/*
 * Static helper that sets stable insets on a WindowInsets.Builder.
 */
package com.milafen.kmb;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsHelper {

    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }
}
