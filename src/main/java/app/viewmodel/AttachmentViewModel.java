/*
 * Keeps an EDVIR inspection, an attachment Uri and a retry counter, which starts at zero, across
 * screen recreation.
 */
package app.viewmodel;

import android.net.Uri;

import androidx.lifecycle.ViewModel;

import model.EDVIRInspection;

public final class AttachmentViewModel extends ViewModel {

    public EDVIRInspection inspectionRef;

    public Uri attachmentUri;

    public int retryCount = 0;
}
