package com.milafen.kmb;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;


/**
 * Runs a deferred UI action picked by kind (kind 0's logs upload is left out: its classes are
 * missing). target and argument must have the types that kind's case casts them to, or run throws
 * ClassCastException.
 */
public final class TaskDialogRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public TaskDialogRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                // Any kind other than 0 shows the no-ELD-connection dialog on a RodsEntryBase,
                // with argument as its click listener.
                RodsEntryBase outerInstance = (RodsEntryBase) target;
                BaseActivity.BaseDialogClickListener baseDialogClickListener = (BaseActivity.BaseDialogClickListener) argument;
                outerInstance.showMessageDialog(
                        outerInstance,
                        outerInstance.getString(R.string.no_eld_connection_dialog_title),
                        outerInstance.getString(R.string.no_eld_connection_dialog_message),
                        baseDialogClickListener
                );
                break;
            }
        }
    }
}
