package com.milafen.kmb.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import app.logs.LogSession;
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

                baseActivity.getClass();
                // Removes the message from the current user's queue. It then closes the dialog and
                // drops it from openDialogs before showing the next queued message.
                SessionState.getInstance().getCurrentUser().entriesByKey.remove(namedCode.key);
                dialog.dismiss();
                baseActivity.untrackDialog(dialog);
                showNextMessage(baseActivity);

                break;
            // Every kind other than 0 takes this branch.
            default:
                DumpPresenter.ClearLogsTask owner = (DumpPresenter.ClearLogsTask) this.target;
                Activity activity = (Activity) this.argument;

                owner.presenter.getClass();
                // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which lets the orientation follow the
                // system again.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    /**
     * Shows the current user's next queued message (LogSession.entriesByKey: title string id and
     * text), if there is one; its OK button drops it from the queue and shows the next.
     */
    public static void showNextMessage(BaseActivity activity) {
        LogSession user = SessionState.getInstance().getCurrentUser();
        if (user == null || user.entriesByKey.isEmpty() || activity.isFinishing()) {
            return;
        }
        NamedCode next = user.entriesByKey.values().iterator().next();
        activity.showMessageDialog(activity, next.code, next.key, new DialogClickHandler(0, activity, next));
    }
}
