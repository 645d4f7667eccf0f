/*
 * When run, shows a message dialog with the omitted-data-elements title and message, both resolved
 * from the activity, and passes the stored listener to showMessageDialog.
 */
package com.milafen.kmb.share;

import com.milafen.kmbui.R;

public final class ShowOmittedDataDialogRunnable implements Runnable {
    public final BaseActivity activity;
    public final BaseActivity.BaseDialogClickListener listener;

    public ShowOmittedDataDialogRunnable(BaseActivity activity, BaseActivity.BaseDialogClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public final void run() {
        BaseActivity activity = this.activity;
        int title = R.string.omitted_data_elements_dialog_title;
        activity.showMessageDialog(this.activity, activity.getString(title), this.activity.getString(R.string.omitted_data_elements_dialog_message), this.listener);
    }
}
