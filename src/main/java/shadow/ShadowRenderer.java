/*
 * Holds the paints and path for drawing a shadow in one base color, and keeps three alpha variants
 * of that color.
 */
package shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowRenderer {

    public final Paint erasePaint = new Paint();
    public final Paint shadowPaint = new Paint();
    public final Paint cornerPaint;
    public final Paint edgePaint;
    public final Path shadowPath = new Path();

    public ShadowRenderer() {

        // Called before cornerPaint and edgePaint are assigned, which works because setShadowColor
        // touches only shadowPaint and the alpha fields.
        setShadowColor(Color.BLACK);
        erasePaint.setColor(0);
        cornerPaint = new Paint(Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);
        // edgePaint starts as a copy of cornerPaint's dither flag and fill style.
        edgePaint = new Paint(cornerPaint);

    }

    public static final int[] haloColors = {0x00000000, 0x00000000, 0x00000000};
    public int shadowAlpha;
    public int penumbraAlpha;
    public int umbraAlpha;
    public static final float[] haloStops = {0f, .5f, 1f};
    public static final int[] shadowColors = new int[4];
    public static final float[] shadowStops = {0f, 0f, .5f, 1f};


    public final void setShadowColor(int endColor) {
        // setAlphaComponent replaces only the alpha byte. For black this gives 0x44000000 here,
        // 0x14000000 for penumbraAlpha and fully transparent black for umbraAlpha. Only
        // shadowAlpha is applied to a paint.
        shadowAlpha = ColorUtils.setAlphaComponent(endColor, 68);
        penumbraAlpha = ColorUtils.setAlphaComponent(endColor, 20);
        umbraAlpha = ColorUtils.setAlphaComponent(endColor, 0);
        shadowPaint.setColor(shadowAlpha);
    }
}
