/*
 * Opens the defect review screen for the row tapped in the certify screen's defect list. It passes
 * the defect id and its unit inspection key as extras and starts the screen for a result with
 * request code 1.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.milafen.kmbapi.proxydata.UnitInspectionDefect;

public final class DefectItemClickListener implements AdapterView.OnItemClickListener {

    public final DVIRDeferredInspectionCertifyActivity activity;

    public DefectItemClickListener(DVIRDeferredInspectionCertifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the inspection's defect list directly, so the rows shown have to be in
        // the order of getDefectArrayList(); a position past its end throws.
        UnitInspectionDefect unitInspectionDefect = this.activity.certifyViewModel.inspection.getDefectArrayList().get(position);
        Intent intent = new Intent(this.activity, DVIRReviewDefectScreen.class);
        String defectId = unitInspectionDefect.getDvirDefectId();
        long unitInspectionId = unitInspectionDefect.getUnitInspectionKey();
        intent.putExtra("DEFECT_ID", defectId);
        intent.putExtra("UNIT_INSPECTION_ID", unitInspectionId);
        this.activity.startActivityForResult(intent, 1);
    }
}
