/*
 * Ties a defect's checkbox to its resolved status, then refreshes the certify activity's certify
 * button and review progress.
 */
package com.milafen.kmb;

import com.milafen.kmb.share.CheckBoxWithErrors;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;

import app.rules.DefectStatus;

public final class DefectResolutionListener implements CheckBoxWithErrors.OnCheckedChangeListener {
    public final EDVIRInspectionCertifyActivity.DefectListAdapter callbacks;
    public final UnitInspectionDefect defect;

    public DefectResolutionListener(EDVIRInspectionCertifyActivity.DefectListAdapter callbacks, UnitInspectionDefect defect) {
        this.callbacks = callbacks;
        this.defect = defect;
    }

    @Override
    public final void onCheckedChanged(boolean checked) {
        EDVIRInspectionCertifyActivity.DefectListAdapter listener = this.callbacks;

        // Checked maps to RESOLVED and unchecked to PENDING; this listener never sets NOTRESOLVED.
        DefectStatus status = checked ? DefectStatus.RESOLVED : DefectStatus.PENDING;
        defect.setResolvedStatus(status);


        final EDVIRInspectionCertifyActivity activity = listener.activity;
        // Both refreshes come after the status change, so they reflect it.
        activity.updateCertifyButton();
        activity.updateReviewProgress();
    }
}
