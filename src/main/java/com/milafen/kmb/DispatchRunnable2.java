/*
 * A Runnable that carries two arguments whose types depend on kind. Kind 0 shows argument1 as a
 * message dialog on the listener's owner. Kind 1 and every other kind post an update dialog to the
 * activity's UI thread, unless the controller's dialog is already on screen.
 */
package com.milafen.kmb;

import android.app.Activity;
import android.app.Dialog;

import app.firmware.AbstractUpdateController;
import app.rules.DutyType;
import app.ui.listeners.TextOrDialogRunnable;

import com.milafen.kmb.share.BaseActivity;

import java.util.concurrent.atomic.AtomicReference;

public final class DispatchRunnable2 implements Runnable {
    public final int kind;

    public final Object argument0;

    public final Object argument1;

    public DispatchRunnable2(int kind, Object argument0, Object argument1) {
        this.kind = kind;
        this.argument0 = argument0;
        this.argument1 = argument1;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                RodsEntryBase.NoopBaseListener baseListener = (RodsEntryBase.NoopBaseListener) this.argument0;
                String string = (String) this.argument1;

                baseListener.owner.showMessageDialog(string);

                return;
            case 1:
            default:
                AbstractUpdateController updateController = (AbstractUpdateController) this.argument0;
                Activity baseActivity = (BaseActivity) this.argument1;

                Dialog dialog = updateController.dialog;
                // Both a null dialog and a hidden dialog count as not showing; when a dialog is
                // visible, nothing is posted. runOnUiThread lets run() itself be called from a
                // background thread.
                if (dialog == null || !dialog.isShowing()) {
                    baseActivity.runOnUiThread(new TextOrDialogRunnable(1, updateController, baseActivity));
                }
        }
    }
}
