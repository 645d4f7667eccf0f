/*
 * Dialog button listener that navigates away from the given activity. Kind 0 opens ViewLog from a
 * Logout target with a starting fragment index. Any other kind closes the dialog and opens
 * EobrConfig with the odometer-change extra set.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.os.Bundle;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public final class NavigationClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int kind;

    public NavigationClickListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                Logout logout = (Logout) activity;
                Bundle bundle = new Bundle();
                bundle.putBoolean("comeFromLogout", true);
                // The starting fragment index is 8 when ViewLog.hasExtraFragment() is true, and 7
                // otherwise.
                bundle.putInt("initialFragIndex", ViewLog.hasExtraFragment() ? 8 : 7);
                logout.launchActivity(ViewLog.class, bundle);
                break;
            }
            default: {
                // The dialog is untracked before it is dismissed. The extra's key comes from a
                // string resource rather than a literal.
                activity.untrackDialog(dialog);
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putBoolean(activity.getString(R.string.extra_odometer_change), true);
                activity.launchActivity(EobrConfig.class, bundle);
                break;
            }
        }
    }
}
