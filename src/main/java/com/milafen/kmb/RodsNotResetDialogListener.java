/*
 * Dialog button listener for a RodsEntryBase screen that, after the base click handling, has the
 * screen process its reassignments.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

import java.util.concurrent.atomic.AtomicReference;

import app.rules.DutyType;

public final class RodsNotResetDialogListener extends BaseActivity.BaseDialogClickListener {
    public final RodsEntryBase rodsEntry;

    public RodsNotResetDialogListener(RodsEntryBase rodsEntry) {
        // The screen becomes the enclosing instance of the inner BaseDialogClickListener as well
        // as the stored field.
        rodsEntry.super();
        this.rodsEntry = rodsEntry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        super.onClick(dialog, id);

        AtomicReference<DutyType> reference = RodsEntryBase.pendingEvent;
        rodsEntry.processReassignments();
    }
}
