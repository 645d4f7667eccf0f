/*
 * Dialog click listener that, after the base handling, opens RodsEntry with
 * FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing RodsEntry are cleared.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;

import com.milafen.kmb.share.BaseActivity;

public final class EdvirListRodsEntryClick  extends BaseActivity.BaseDialogClickListener {
	@Override
	public final void onClick(DialogInterface record, int w) {
		super.onClick(record, w);
		this.activity.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	public final EDVIRInspectionListActivity activity;

	public EdvirListRodsEntryClick(EDVIRInspectionListActivity activity) {
		activity.super();
		this.activity = activity;
	}
}
