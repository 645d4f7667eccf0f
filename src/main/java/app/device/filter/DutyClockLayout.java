/*
 * Sizes duty clock views: one method picks a pixel size from a base size and the screen context,
 * and the other applies a size as both width and height.
 */
package app.device.filter;

import android.view.ViewGroup;

import com.milafen.kmb.widget.DutyClock;

/**
 * Helper methods for sizing the duty clocks within layout containers.
 */
public final class DutyClockLayout {

    /**
     * This changes the view's current layout params and sets them again, which makes the view lay
     * itself out at the new size.
     */
    public static void setSquareSize(DutyClock dutyclock, int size) {
        ViewGroup.LayoutParams layoutParams = dutyclock.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        dutyclock.setLayoutParams(layoutParams);
    }

    /**
     * The scale factor depends on the fragment name, the multi-screen mode and, for DOTClocksFrag
     * only, whether anyone is on duty. The cast truncates, so size 1000 in DOTClocksFrag, on duty,
     * single screen gives 170. An unknown fragment name gives 0, and a null name throws.
     */
    public static int scaleByFragment(int size, boolean isAnyOnDuty, boolean isMultiScreenMode, String fragment) {
        if (fragment.equals("DOTClocksFrag")) {
            if (isAnyOnDuty) {
                if (isMultiScreenMode) {
                    return (int) (size * 0.3700);
                } else {
                    return (int) (size * 0.17);
                }
            } else {
                if (isMultiScreenMode) {
                    return (int) (size * 0.38);
                } else {
                    return (int) (size * 0.22);
                }
            }
        } else if (fragment.equals("DutyClocksOnDutyFrag")) {
            if (isMultiScreenMode)
                return (int) (size * 0.39);
            else
                return (int) (size * 0.19);
        } else if (fragment.equals("DutyClocksOffDutyFrag")) {
            if (isMultiScreenMode) {
                return (int) (size * 0.60);
            } else {
                return (int) (size * 0.28);
            }
        }
        return 0;
    }
}
