/*
 * Holds an EldEventEdit screen, a message and a listener, so that showing the message dialog can
 * run later as a Runnable.
 */
package com.milafen.kmb;

import com.milafen.kmb.share.BaseActivity;

public final class EldEventEditDialogRunnable
		implements Runnable{
		@Override
		public final void run() {
		this.activity.showMessageDialog(this.activity, -1, this.message, this.listener);
		}

		public final EldEventEdit activity;
		public final String message;
		public final BaseActivity.BaseDialogClickListener listener;

		/**
		 * The listener must be an EldEventEdit.DialogListener, which is stored under its base
		 * type.
		 */
		public EldEventEditDialogRunnable(EldEventEdit activity, String message, EldEventEdit.DialogListener listener) {
		super();
		this.activity = activity;
		this.message = message;
		this.listener = listener;
		}
		}
