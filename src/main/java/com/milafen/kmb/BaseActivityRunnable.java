/*
 * Runs one UI action as a Runnable. Action 0 shows text as a result in an AdditionalHoursEdit
 * screen's fragment. Any other code opens a progress dialog with text on a RodsEntryBase screen.
 */
package com.milafen.kmb;

import com.milafen.kmb.share.BaseActivity;


import java.util.concurrent.atomic.AtomicReference;

public final class BaseActivityRunnable implements Runnable {

  @Override
  public final void run()
  {
	String text = this.text;
	int action = this.action;
	BaseActivity baseActivity = this.activity;

	switch(action)
	{
	  case 0:
		((AdditionalHoursEdit) baseActivity).fragment.showResult(text);
		break;
	  default:
		// For every code other than 0 the activity must be a RodsEntryBase, or this cast throws.
		// The new dialog is kept in continueDialog.
		RodsEntryBase rbRodsEntryBase = (RodsEntryBase)baseActivity;
		rbRodsEntryBase.continueDialog = rbRodsEntryBase.showProgressDialog(rbRodsEntryBase, text);
		break;
	}
  }

  public final BaseActivity activity;
  public final String text;
  public final int action;

  public BaseActivityRunnable(BaseActivity activity, String text, int action)
  {
	super();
	this.action = action;
	this.activity = activity;
	this.text = text;
  }
}
