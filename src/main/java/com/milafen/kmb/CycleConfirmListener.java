/*
 * Positive-button handler for the cycle confirmation in ChangeRuleset. It dismisses the dialog,
 * marks the change as a cycle change, and starts a new save task with orientation locking turned
 * off.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;

public final class CycleConfirmListener extends BaseActivity.BaseDialogClickListener
{
	private final ChangeRuleset changeRuleset;
	
	public CycleConfirmListener(ChangeRuleset changeRuleset){
		changeRuleset.super();
		this.changeRuleset = changeRuleset;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        super.onClick(dialog, whichButton);
        dialog.dismiss();
        
        // Set before the save so that onDialogResult shows the limits dialog after success.
        changeRuleset.cycleChange = true;
        changeRuleset.taskHolder.saveTask = new SaveTask(changeRuleset);
        changeRuleset.taskHolder.saveTask.lockOrientation = false;
        changeRuleset.taskHolder.saveTask.execute();
    }
}
