/*
 * One click listener serves three dialogs, and kind, set in the constructor, picks the branch.
 * Kind 0 lets the inspection-pictures screen take a photo or pick an image. Kind 1 confirms on the
 * unidentified-events screen. Any other kind posts a negative-button event on the default
 * EventBus. Each branch casts target to the screen type its kind expects, so a mismatched pair
 * throws ClassCastException on click.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.content.FileProvider;

import app.playcore.ipc.FileUtils;

import com.milafen.kmb.share.AlertDialogEvent;
import com.milafen.kmb.share.AlertDialogFrag;
import com.milafen.kmbapi.controller.utility.ErrorLogger;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public final class CaptureDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent;
        File file;
        switch (this.kind) {
            case 0:
                EDVIRInspectionPicturesActivity eDVIRInspectionPicturesActivity = (EDVIRInspectionPicturesActivity) this.target;
                int index = EDVIRInspectionPicturesActivity.DEFAULT_INDEX;
                // For kind 0, which is the chosen item: 0 starts the camera, 1 opens the document
                // picker, and any other index does nothing.
                if (which != 0) {
                    if (which == 1) {
                        Intent pickIntent = new Intent();
                        pickIntent.setType("image/*");
                        pickIntent.setAction("android.intent.action.OPEN_DOCUMENT");
                        // Request code 200 here and 300 for the camera differ, so results of the
                        // two requests can be told apart.
                        eDVIRInspectionPicturesActivity.startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), 200);
                        return;
                    }
                    return;
                }
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                try {
                    try {
                        // If the file cannot be made, the error is logged and file stays null, so
                        // the camera is not started.
                        file = FileUtils.createImageFile();
                    } catch (IOException e) {
                        ErrorLogger.logError("EDVIR Inpection Picture Activity not able to create file for picture", e);
                        file = null;
                    }
                    if (file != null) {
                        // The content URI is kept on the view model and passed as the "output"
                        // extra, which is where the camera writes the photo. The authority is the
                        // package name plus ".provider", and it has to match a FileProvider
                        // declared for the app or getUriForFile throws.
                        eDVIRInspectionPicturesActivity.viewModel.attachmentUri = FileProvider.getUriForFile(eDVIRInspectionPicturesActivity, eDVIRInspectionPicturesActivity.getPackageName() + ".provider", file);
                        intent.putExtra("output", eDVIRInspectionPicturesActivity.viewModel.attachmentUri);
                        eDVIRInspectionPicturesActivity.startActivityForResult(intent, 300);
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    ErrorLogger.logError("EDVIR Inpection Picture Activity not able to access camera", e2);
                    return;
                }
            case 1:
                UnidentifiedELDEvents unidentifiedELDEvents = (UnidentifiedELDEvents) this.target;
                unidentifiedELDEvents.onDialogConfirmed();
                return;
            default:
                AlertDialogFrag alertDialogFrag = (AlertDialogFrag) this.target;
                // Every kind other than 0 and 1 ends here; subscribers to the default bus decide
                // what NegativeButtonClicked does.
                EventBus.getDefault().post(AlertDialogEvent.NegativeButtonClicked);
                return;
        }
    }

    public CaptureDialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
