/*
 * Dialog item handler that applies the filter at the index fixed when the listener was built,
 * regardless of which item the dialog reports.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

public final class MobileMessagingDialogListener implements DialogInterface.OnClickListener {

    public final MobileMessaging mobileMessaging;
    public final int index;

    public MobileMessagingDialogListener(MobileMessaging mobileMessaging, int index) {
        this.mobileMessaging = mobileMessaging;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        mobileMessaging.selectFilter(index);
    }
}
