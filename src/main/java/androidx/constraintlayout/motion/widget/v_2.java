package androidx.constraintlayout.motion.widget;

import com.milafen.kmb.share.BaseActivity;

/**
 * A screen action posted to the UI thread (an R8 lambda group of the app). Kind 1: the duty screen
 * shows a message dialog (the ELD-exempt driving notice).
 */
public final class v_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public v_2(int kind, Object target, Object arg) {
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
