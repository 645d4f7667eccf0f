package com.milafen.kmb;

import com.milafen.kmb.share.BaseActivity;

/**
 * A screen action posted to the UI thread; kind selects the action. Kind 1: the duty screen
 * shows a message dialog (the ELD-exempt driving notice).
 */
public final class MessageDialogTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public MessageDialogTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ((BaseActivity) target).showMessageDialog((String) arg);
                return;
            default:
                return;
        }
    }
}
