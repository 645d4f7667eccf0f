/*
 * Click listener for a defect row's notes. It builds a dialog titled with the defect name and
 * showing its notes, then hands the result to the certify activity's defectDialogListener. The
 * button labels depend on the defect's current resolved status.
 */
package com.milafen.kmb;

import android.view.View;

import com.milafen.kmb.share.AlertDialogFrag;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;
import com.milafen.kmbui.R;

import app.rules.DefectStatus;

public final class DefectNotesClickListener implements View.OnClickListener {
    public final EDVIRInspectionCertifyActivity.DefectListAdapter callbacks;
    public final UnitInspectionDefect defect;

    public DefectNotesClickListener(EDVIRInspectionCertifyActivity.DefectListAdapter callbacks, UnitInspectionDefect defect) {
        this.callbacks = callbacks;
        this.defect = defect;
    }

    @Override
    public final void onClick(View view) {
        EDVIRInspectionCertifyActivity.DefectListAdapter listener = this.callbacks;


        final EDVIRInspectionCertifyActivity activity = listener.activity;
        UnitInspectionDefect defect = this.defect;

        String title = defect.getDvirDefectName();
        // Null notes show as an empty body after the heading; for example, notes of Cracked lens
        // give Notes, two newlines, then Cracked lens.
        String body = String.format("Notes:\n\n%s", defect.getNotes() != null ? defect.getNotes() : "");

        String posBtn;
        String negBtn;
        // Any status other than NOTRESOLVED, such as RESOLVED or PENDING, offers the not-resolved
        // button; a NOTRESOLVED defect offers the clear button instead. Cancel is the same in both
        // cases.
        if (defect.getResolvedStatus() != DefectStatus.NOTRESOLVED) {
            posBtn = activity.getString(R.string.btn_not_resolved);
            negBtn = activity.getString(R.string.btncancel);
        } else {
            posBtn = activity.getString(R.string.btnClear);
            negBtn = activity.getString(R.string.btncancel);
        }

        // The defect id is passed into the dialog with the texts, and the callback is set before
        // show so it is in place when a button is pressed.
        AlertDialogFrag frag = AlertDialogFrag.newInstance(title, body, posBtn, negBtn, defect.getDvirDefectId());
        frag.callback = activity.defectDialogListener;
        frag.show(activity.getSupportFragmentManager(), "defectDialogFrag");
    }
}
