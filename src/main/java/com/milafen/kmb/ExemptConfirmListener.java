/*
 * OK handler for the exemption dialog in ChangeRuleset. After dismissing, it sends the chosen rule
 * set to confirmRulesetChange when that type requires confirmation, and otherwise starts a save at
 * once.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.SaveTask;
import app.rules.RulesetType;

public final class ExemptConfirmListener extends BaseActivity.BaseDialogClickListener{
	private final ChangeRuleset changeRuleset;
	private final RulesetType rulesetType;
	
	public ExemptConfirmListener(ChangeRuleset changeRuleset, RulesetType rulesetType) {
		// The qualified super call makes the activity the enclosing instance of the inner
		// BaseDialogClickListener.
		changeRuleset.super();
		this.changeRuleset = changeRuleset;
		this.rulesetType = rulesetType;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		super.onClick(dialog, whichButton);
		dialog.dismiss();
		if(this.rulesetType.requiresConfirmation()) {
			this.changeRuleset.confirmRulesetChange(this.rulesetType);
		} else {
			changeRuleset.taskHolder.saveTask = new SaveTask(changeRuleset);
			changeRuleset.taskHolder.saveTask.execute();
		}
	}
}
