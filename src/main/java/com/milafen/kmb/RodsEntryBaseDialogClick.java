/*
 * Dialog click listener that runs the base handling and then calls checkReviewLogEdits on its
 * RodsEntryBase.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;


import java.util.concurrent.atomic.AtomicReference;

public final class RodsEntryBaseDialogClick extends BaseActivity.BaseDialogClickListener {
	@Override
	public final void onClick(DialogInterface record, int w)
	{
		super.onClick(record, w);
		this.base.checkReviewLogEdits();
	}

	public final RodsEntryBase base;
	
	public RodsEntryBaseDialogClick(RodsEntryBase base)
	{
		base.super();
		this.base = base;
	}
}
