/*
 * Dialog button listener that ends its controller's update as a failure: finishUpdate cancels the
 * timeout, dismisses the dialog and runs the failure action on the stored activity.
 */
package app.firmware;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class DismissClickListener
        implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final AbstractUpdateController owner;

    public DismissClickListener(AbstractUpdateController abstractUpdateController, BaseActivity baseActivity) {
        this.owner = abstractUpdateController;
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        owner.finishUpdate(activity, false);
    }
}
