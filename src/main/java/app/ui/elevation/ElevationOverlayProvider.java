/*
 * Computes the color of a surface raised to a given elevation. The constructor reads the theme's
 * overlay switch, overlay color, accent color, surface color and the screen density. elevatedColor
 * blends the overlay into the background by an amount that grows with the logarithm of elevation
 * over density. When the overlay is disabled, or the background does not match the surface color
 * after the same helper call used below, the background is returned unchanged.
 */
package app.ui.elevation;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.google.android.material.R;

import q2.b_2;

public final class ElevationOverlayProvider {
    /**
     * Math.round of 5.1 gives 5, the alpha passed with accentColor.
     */
    public static final int ACCENT_ALPHA = (int) Math.round(5.1000000000000005);
    public final int accentColor;
    public final float density;
    public final boolean overlayEnabled;
    public final int overlayColor;
    public final int surfaceColor;

    public ElevationOverlayProvider(Context context) {
        TypedValue typedValue = b_2.a(context, R.attr.elevationOverlayEnabled);
        boolean enabled = false;
        // type 18 is TypedValue.TYPE_INT_BOOLEAN
        if (typedValue != null && typedValue.type == 18 && typedValue.data != 0) {
            enabled = true;
        }
        int overlayColor = k2.a_2.c(context, R.attr.elevationOverlayColor, 0);
        int overlayAccentColor = k2.a_2.c(context, R.attr.elevationOverlayAccentColor, 0);
        int surfaceColor = k2.a_2.c(context, R.attr.colorSurface, 0);
        float density = context.getResources().getDisplayMetrics().density;
        this.overlayEnabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = overlayAccentColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }

    public final int elevatedColor(float elevation, int backgroundColor) {
        if (overlayEnabled && (p.a_2.c(backgroundColor, 255) == surfaceColor)) {
            float distanceFactor = 0.0F;
            // A zero or negative density or elevation leaves the factor at 0.
            if (!(density <= 0.0F) && !(elevation <= 0.0F)) {
                float factor = (float) Math.log1p(elevation / density);
                // Worked example: elevation 8 with density 2 gives log1p(4) ≈ 1.609; times 4.5 ≈
                // 7.24, plus 2 gives 9.24, over 100 gives 0.0924. The result is capped at 1.
                distanceFactor = Math.min((factor * 4.5F + 2.0F) / 100.0F, 1.0F);
            }
            int alpha = Color.alpha(backgroundColor);
            int opaqueBgColor = p.a_2.c(backgroundColor, 255);
            int overlay = k2.a_2.d(opaqueBgColor, distanceFactor, overlayColor);
            // The accent is mixed in only when some overlay was applied and accentColor is
            // nonzero.
            if (distanceFactor > 0.0F && accentColor != 0) {
                overlay = p.a_2.a(p.a_2.c(accentColor, ACCENT_ALPHA), overlay);
            }
            // The background's original alpha, read above with Color.alpha, is passed back in with
            // the result.
            return p.a_2.c(overlay, alpha);
        }
        return backgroundColor;
    }
}
