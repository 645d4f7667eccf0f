package com.milafen.kmbapi.controller.utility;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

/** View lookups for the hand-written view bindings, and small device helpers. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * The view with the id among the root's children and their descendants (the root itself is
     * not matched); null when the root is no ViewGroup or none has the id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(int id, View rootView) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }

    public static <T extends View> T findView(int id, View rootView) {
        return findChildViewById(id, rootView);
    }

    public static <T extends View> T findChildView(int id, View rootView) {
        return findChildViewById(id, rootView);
    }

    /** A read-only field keeps its text visible but takes no focus or input. */
    public static void setEditable(EditText editText, boolean editable) {
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setClickable(editable);
        editText.setCursorVisible(editable);
        editText.setEnabled(editable);
    }

    /** True while the battery reports charging or full, or a power source is plugged in. */
    public static boolean isDeviceCharging(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                || battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /** Base64 of the first length bytes. */
    public static String encodeBytes(byte[] bytes, int length) throws IOException {
        if (bytes == null || length < 0 || length > bytes.length) {
            throw new IOException("Invalid byte range");
        }
        return Base64.getEncoder().encodeToString(Arrays.copyOf(bytes, length));
    }
}
