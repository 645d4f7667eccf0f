/*
 * Closes the inspection-pictures screen with RESULT_OK. It returns the edited inspection and a
 * CLEAR flag to the screen that started it.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;

import com.milafen.kmb.share.BaseActivity;

public final class EDVIRPicturesDoneListener extends BaseActivity.BaseDialogClickListener {
    public final EDVIRInspectionPicturesActivity activity;

    public EDVIRPicturesDoneListener(EDVIRInspectionPicturesActivity activity2) {
        activity2.super();
        this.activity = activity2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.putExtra("CLEAR", true);
        // An empty picture list is replaced by null before the inspection is put in the intent, so
        // the receiver gets null rather than an empty list.
        if (this.activity.viewModel.inspectionRef.pictures.isEmpty()) {
            this.activity.viewModel.inspectionRef.pictures = null;
        }
        intent.putExtra("EDVIR_UNIT_INSPECTION", this.activity.viewModel.inspectionRef);
        // -1 is Activity.RESULT_OK.
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
