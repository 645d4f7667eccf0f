/*
 * Calls cancel(false) on the wrapped task when the dialog it is registered on is cancelled.
 */
package com.milafen.kmbapi.controller.utility;

import android.content.DialogInterface;

public final class CancelFirstTaskListener implements DialogInterface.OnCancelListener {

	public final DialogTasks.CancellableTask task;

	public CancelFirstTaskListener(DialogTasks.CancellableTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.task.cancel(false);
	}

}
