/*
 * Runs one of two UI actions on an activity, chosen by kind. Kind 0 shows a progress dialog with
 * the payload string as its text and stores it as the activity's active dialog. Any other kind
 * shows an error dialog built from a ProcessingException payload.
 */
package com.milafen.kmb;

import app.logs.ProcessingException;

import com.milafen.kmb.share.BaseActivity;

import java.io.Serializable;

public final class ActivityRunnable implements Runnable {

	public final Serializable payload;

	public final BaseActivity activity;
	public final int kind;

	public ActivityRunnable(BaseActivity activity, Serializable payload, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.payload = payload;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				((RodsEntryBase)this.activity).activeDialog =
					((RodsEntryBase)this.activity).showProgressDialog(((RodsEntryBase)this.activity), (String) payload);
			break;
			default:
		         // The title falls back to a fixed text when reason is null or empty. The message
		         // falls back to the exception's own message when detail is null or empty.
		         ProcessingException pe = (ProcessingException) payload;
		         String title = pe.reason;
		         if (title == null || title.length() == 0) {
		             title = "Error occurred";
		         }
		         String message = pe.detail;
		         if (message == null || message.length() <= 0) {
		             message = pe.getMessage();
		         }
		         activity.showMessageDialog(activity, title, message);
		}

	}

}
