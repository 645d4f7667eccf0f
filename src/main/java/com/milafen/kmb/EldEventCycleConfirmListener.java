/*
 * Positive-button handler for an ELD event edit. It dismisses the dialog and marks the edit as
 * confirmed by the user. Then, depending on the flag given at construction, it either saves the
 * old and new events or finishes the edit.
 */
package com.milafen.kmb;

import android.app.Activity;
import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;

public final class EldEventCycleConfirmListener extends BaseActivity.BaseDialogClickListener {
    public final Activity activity;
    public final EmployeeLogEldEvent newEvent;
    public final EmployeeLogEldEvent oldEvent;
    public final EldEventEdit editor;
    public final boolean useRange;

    public EldEventCycleConfirmListener(EldEventEdit editor, boolean zoneChanged, EmployeeLogEldEvent oldEvent, EmployeeLogEldEvent newEvent, EldEventEdit activity) {
        editor.super();
        this.editor = editor;
        this.useRange = zoneChanged;
        this.oldEvent = oldEvent;
        this.newEvent = newEvent;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Set before either call, so saveEdits and finishEdit both see userConfirmed as true.
        this.editor.userConfirmed = true;
        if (this.useRange) {
            this.editor.saveEdits(this.oldEvent, this.newEvent);
        } else {
            // When useRange is false, oldEvent and newEvent are not used.
            this.editor.finishEdit(this.activity);
        }
    }
}
