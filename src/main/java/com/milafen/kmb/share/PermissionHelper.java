/*
 * Works out which runtime permissions the app asks for on the running Android version and requests
 * the ungranted ones for an Activity. getRequiredPermissions builds the list by API level, and
 * getUngrantedPermissions filters it with ContextCompat.checkSelfPermission, logging each result.
 * requestPermissions either shows a rationale dialog whose OK button hands over to
 * PermissionRationaleClickListener, or asks the system directly with the purpose's request code.
 * The static PermissionState value is shared by every instance.
 */
package com.milafen.kmb.share;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.milafen.kmbui.R;

import java.util.ArrayList;

import logging.Logger;
import rules.VehicleCapabilities;
import app.state.SessionState;

public final class PermissionHelper {
    /**
     * Static, so every PermissionHelper and caller reads and writes the same progress value; it
     * starts at NOT_STARTED.
     */
    public static PermissionState permissionState = PermissionState.NOT_STARTED;

    public AlertDialog alertDialog;
    public final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both location permissions are always included; the Bluetooth, notification and media entries
     * vary with SDK_INT. Example: API 30 gives both location permissions, BLUETOOTH,
     * BLUETOOTH_ADMIN and READ_EXTERNAL_STORAGE, five in all, while API 33 gives eight, with
     * BLUETOOTH_CONNECT, BLUETOOTH_SCAN, POST_NOTIFICATIONS and the three READ_MEDIA entries.
     */
    public static ArrayList<String> getRequiredPermissions() {
        ArrayList<String> requiredPermissions = new ArrayList<>();

        // All
        requiredPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
        requiredPermissions.add("android.permission.ACCESS_FINE_LOCATION");

        // API >= 31
        if (Build.VERSION.SDK_INT >= 31) {
            requiredPermissions.add("android.permission.BLUETOOTH_CONNECT");
            requiredPermissions.add("android.permission.BLUETOOTH_SCAN");
        } else {
            // API < 31
            requiredPermissions.add("android.permission.BLUETOOTH");
            requiredPermissions.add("android.permission.BLUETOOTH_ADMIN");
        }

        // API >= 33
        if (Build.VERSION.SDK_INT >= 33) {
            requiredPermissions.add("android.permission.POST_NOTIFICATIONS");
        }

        if (Build.VERSION.SDK_INT >= 33) {
            requiredPermissions.add("android.permission.READ_MEDIA_IMAGES");
            requiredPermissions.add("android.permission.READ_MEDIA_VIDEO");
            requiredPermissions.add("android.permission.READ_MEDIA_AUDIO");
        } else {
            requiredPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        // WRITE_EXTERNAL_STORAGE is added only below API 29, so API 28 ends with six entries and
        // APIs 29 to 32 end with five.
        if (Build.VERSION.SDK_INT < 29) {
            requiredPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        return requiredPermissions;
    }

    public final String[] getUngrantedPermissions(String[] permissions) {
        final String logTag = "Permissions";
        ArrayList<String> ungrantedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                Logger.log(logTag, "--- " + permission + " not granted yet.");
                ungrantedPermissions.add(permission);
            } else {
                Logger.log(logTag, "*** " + permission + " already granted.");
            }
        }

        // Keeps the input order; an empty input gives an empty array.
        return ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
    }

    /**
     * Returns how many needed permissions were ungranted when called, whether a rationale was
     * shown or a system request was made; below API 23 nothing is checked and the result is 0.
     */
    public final int requestPermissions(String[] neededPermissions, VehicleCapabilities purpose, boolean forceRequest) {
        final String logTag = "Permissions";
        String[] ungrantedPermissions;
        if (Build.VERSION.SDK_INT >= 23) {
            ungrantedPermissions = this.getUngrantedPermissions(neededPermissions);
            if (ungrantedPermissions.length > 0) {
                boolean shouldProvideRationale = false;

                // No early exit: the flag ends true if any ungranted permission wants a rationale.
                for (String permission : ungrantedPermissions) {
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        shouldProvideRationale = true;
                    }
                }

                // forceRequest skips the rationale and goes straight to the system request, even
                // for permissions the user denied before.
                if (!forceRequest && shouldProvideRationale) {
                    // Provide an additional rationale to the user. This would happen if the user denied the
                    // request previously, but didn't select 'Don't ask again'
                    Logger.log(logTag, "Showing explanation for " + purpose.getDescription() + ".");
                    if (Build.VERSION.SDK_INT >= 23) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.RequestingPermissions);
                        String rationale = "";
                        // Request codes other than 6, 7 and 8 leave the rationale as an empty
                        // message, so the dialog shows just its title and button.
                        switch (purpose.requestCode) {
                            case 6:
                                rationale = SessionState.getString(com.milafen.kmbapi.R.string.PermissionRequest_getExplanation_case6);
                                break;

                            case 7:
                                rationale = SessionState.getString(com.milafen.kmbapi.R.string.PermissionsRequest_getExplanation_case7);
                                break;

                            case 8:
                                rationale = SessionState.getString(com.milafen.kmbapi.R.string.PermissionRequest_getExplanation_case8);
                                break;
                        }

                        builder.setMessage(rationale);
                        // With cancelable false, the back button and outside touches do not close
                        // the dialog, so the user has to press OK, whose listener receives the
                        // purpose and the ungranted list.
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new PermissionRationaleClickListener(this, purpose, ungrantedPermissions));
                        builder.show();
                    }
                } else {
                    Logger.log(logTag, "Requesting permissions for " + purpose.getDescription() + ".");
                    // The system answer comes back to the activity's onRequestPermissionsResult
                    // under purpose.requestCode.
                    androidx.core.app.ActivityCompat.requestPermissions(activity, ungrantedPermissions, purpose.requestCode);
                }
            } else {
                Logger.log(logTag, "*** All permissions already granted.");
            }
        } else {
            ungrantedPermissions = new String[]{};
        }

        return ungrantedPermissions.length;
    }

    public enum PermissionState {
        NOT_STARTED(0),
        REQUESTING_BLUETOOTH_AND_STORAGE_PERMISSION(1),
        REQUESTING_BACKGROUND_LOCATION_PERMISSION(2),
        REQUESTING_MANAGE_EXTERNAL_STORAGE_PERMISSION(3),
        ALL_PERMISSIONS_GRANTED(4);

        /**
         * Each constant's code equals its position in the declaration, 0 through 4.
         */
        public int code = 0;

        private PermissionState(int code) {
            this.code = code;
        }
    }
}
