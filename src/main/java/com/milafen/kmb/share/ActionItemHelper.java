package com.milafen.kmb.share;

import android.app.Activity;
import android.content.Intent;

import com.milafen.kmb.ViewClocks;
import com.milafen.kmb.ViewHours;
import com.milafen.kmbui.R;

import app.state.SessionState;

/**
 * The action bar items shared by the clock and hours views: item 0 opens the clocks, item 1 the
 * available hours. Navigation is refused while the vehicle is moving.
 */
public final class ActionItemHelper {

    /** The view a screen shows; value is the index of its action item. */
    public enum ViewMode {
        VIEWCLOCKS(0), VIEWHOURS(1), VIEWRECAPINFO(2), SUMMARY(3);

        public final int value;

        ViewMode(int value) {
            this.value = value;
        }
    }

    /** Screens that use the helper without a view mode. */
    public enum Screen {
        SUBMITLOGS(0);

        public final int screenId;

        Screen(int screenId) {
            this.screenId = screenId;
        }
    }

    public final Activity activity;
    public ViewMode mode;
    public Screen screen;

    public ActionItemHelper(Activity activity) {
        this.activity = activity;
    }

    /** False while the vehicle moves (driving), when the screens must stay put. */
    public static boolean canNavigate() {
        return !SessionState.getInstance().movingDetected;
    }

    public static boolean isNavigationAllowed() {
        return canNavigate();
    }

    /** The screen for an action item, or null for the item of the view already shown. */
    public Intent getIntentForItem(int itemId) {
        if (mode != null && mode.value == itemId) {
            return null;
        }
        if (itemId == ViewMode.VIEWCLOCKS.value) {
            return new Intent(activity, ViewClocks.class);
        }
        if (itemId == ViewMode.VIEWHOURS.value) {
            return new Intent(activity, ViewHours.class);
        }
        return null;
    }

    /** The action items, comma separated, in item order. */
    public static String getActionItemsText(ViewMode mode) {
        return SessionState.getString(R.string.lblclocks) + "," + SessionState.getString(R.string.mnu_reportsmenu_availhours);
    }

    /** The action bar title of a view; the clocks title when no view is given. */
    public static String getTitleFor(ViewMode mode) {
        return mode == ViewMode.VIEWHOURS
                ? SessionState.getString(R.string.mnu_reportsmenu_availhours)
                : SessionState.getString(R.string.lblclocks);
    }

    /** Drops the tablet-only items (after a ';') when the screen is not a tablet. */
    public static String filterActionItems(String items) {
        if (items == null || isTabletLayout()) {
            return items;
        }
        int split = items.indexOf(';');
        return split < 0 ? items : items.substring(0, split);
    }

    public static boolean isTabletLayout() {
        return SessionState.appContext != null
                && SessionState.appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
