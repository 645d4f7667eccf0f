/*
 * Dialog handler for a ruleset change at a border. It dismisses the dialog first. When confirmed
 * is true, it applies the change from the first ruleset to the second, passing true. Otherwise it
 * calls loadRods(true, false) instead.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import app.rules.RulesetType;

import com.milafen.kmb.share.BaseActivity;

public final class RodsBorderConfirmListener extends BaseActivity.BaseDialogClickListener {
    public final RodsBorder border;
    public final boolean confirmed;
    public final RulesetType firstEntry;
    public final RulesetType secondEntry;

    public RodsBorderConfirmListener(RodsBorder border, RulesetType firstEntry, RulesetType secondEntry, boolean confirmed) {
        border.super();
        this.border = border;
        this.confirmed = confirmed;
        this.firstEntry = firstEntry;
        this.secondEntry = secondEntry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.confirmed) {
            // The two rulesets are used only on this path.
            this.border.confirmZoneChange(this.firstEntry, this.secondEntry, true);
        }
        else {
            this.border.loadRods(true, false);
        }
    }
}
