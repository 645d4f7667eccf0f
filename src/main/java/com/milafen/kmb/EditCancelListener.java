/*
 * Handles the cancel button of the edit-review confirm dialog; it runs only the base dialog click
 * handling and changes nothing else.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class EditCancelListener extends BaseActivity.BaseDialogClickListener {


	public EditCancelListener(EditLogReviewRunnable runnable) {
		// Only the runnable's request is used, as the outer instance.
		runnable.request.super();
	}

	@Override
    public final void onClick(DialogInterface dialog,
                        int which) {
        super.onClick(dialog, which);
    }
}
