/*
 * Dialog button listener for the ruleset-change screen: after the base handling it dismisses the
 * dialog, clears cycleChange and reports a positive result.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class ChangeRulesetDialogListener extends BaseActivity.BaseDialogClickListener {
    public final ChangeRuleset ruleset;

    public ChangeRulesetDialogListener(ChangeRuleset ruleset) {
        // Qualified superclass constructor call that makes the ChangeRuleset screen the enclosing
        // instance of the inner BaseDialogClickListener.
        ruleset.super();
        this.ruleset = ruleset;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        super.onClick(dialog, id);

        dialog.dismiss();
        ruleset.cycleChange = false;
        ruleset.onDialogResult(true);
    }
}
