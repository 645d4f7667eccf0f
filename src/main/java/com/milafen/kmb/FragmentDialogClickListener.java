/*
 * Dialog click listener that casts its target according to kind. Kind 0 opens certify logs on a
 * Logout. Kind 1 handles a DatePickerDialogFrag button. Kind 2 starts unit selection from an
 * EDVIRInspectionListFrag. Any other kind passes a cancel to the callback of an HttpAuthDialog. A
 * target of the wrong type for its kind fails its cast only when clicked.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;

import com.milafen.kmb.fragments.DatePickerDialogFrag;
import com.milafen.kmb.fragments.EDVIRInspectionListFrag;
import com.milafen.kmb.share.HttpAuthDialog;

import app.ui.listeners.HttpAuthCancelCallback;

public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public FragmentDialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                ((Logout) this.target).openCertifyLogs();
                return;
            case 1: {
                DatePickerDialogFrag datePickerDialogFrag = (DatePickerDialogFrag) this.target;
                // Only BUTTON_NEGATIVE closes the picker without
                // a date; other buttons do nothing here.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    datePickerDialogFrag.dismiss();
                } else {
                    int i = DatePickerDialogFrag.REQUEST_CODE;
                }
                return;
            }
            case 2: {
                EDVIRInspectionListFrag frag = (EDVIRInspectionListFrag) this.target;
                Intent startActivity = new Intent(frag.getActivity(), (Class<?>) EDVIRInspectionSelectUnitActivity.class);
                // Request code 3 tags the result; UnitSelectItemListener answers with RESULT_OK
                // (-1) and the unitId and unitCode extras.
                frag.startActivityForResult(startActivity, 3);
                return;
            }
            default: {
                HttpAuthDialog.Cancelable cancelable = ((HttpAuthDialog) this.target).cancelable;
                // If no cancelable is set, this click does nothing further here.
                if (cancelable != null) {
                    cancelable.onCancel();
                    return;
                }
                return;
            }
        }
    }
}
