package com.milafen.kmb.share;

import android.app.Activity;
import android.content.DialogInterface;

import app.logs.NamedCode;
import app.eld.mandate.DumpPresenter;
import app.state.SessionState;

/**
 * One listener for two dialogs, chosen by kind. target and argument must have the types that kind
 * expects, or the casts throw.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;


    public DialogClickHandler(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                final BaseActivity baseActivity = (BaseActivity) this.target;
                final NamedCode namedCode = (NamedCode) this.argument;
                String tag = BaseActivity.TAG;

                baseActivity.getClass();
                // Removes the code's key from the current user's config. It then closes the dialog
                // and drops it from openDialogs before refreshing messages.
                SessionState.getInstance().getCurrentUser().configClass.remove(namedCode.key);
                dialog.dismiss();
                BaseActivity.openDialogs.remove(dialog);
                baseActivity.refreshMessages();

                break;
            // Every kind other than 0 takes this branch.
            default:
                DumpPresenter.ClearLogsTask owner = (DumpPresenter.ClearLogsTask) this.target;
                Activity activity = (Activity) this.argument;

                owner.presenter.getClass();
                // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which lets the orientation follow the
                // system again.
                activity.setRequestedOrientation(-1);
                break;
        }
    }
}
