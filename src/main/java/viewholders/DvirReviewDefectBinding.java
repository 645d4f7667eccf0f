/*
 * Holds final references to a defect review screen's three buttons and five labels, so the screen
 * can attach listeners and set text without further lookups; the constructor copies each argument
 * to the same-named field unchecked.
 */
package viewholders;

import android.widget.Button;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of DvirReviewDefect that DVIRReviewDefectScreen binds.
 */
public final class DvirReviewDefectBinding {
    public final ConstraintLayout layout;
    /**
     * Cancel, ok and resolve are separate fields, so each can get its own listener or be hidden on
     * its own.
     */
    public final Button btnReviewDefectCancel;
    public final Button btnReviewDefectOk;
    public final Button btnReviewDefectResolve;
    public final TextView lblDefectName;
    public final TextView lblDefectNoteDetail;
    public final TextView lblDefectNotesPlaceholder;
    public final TextView lblDefectScreenBottomNote;
    public final TextView lblDefectScreenTopNote;

    /**
     * Button and TextView arguments each come in runs, so swapping two of the same type still
     * compiles.
     */
    public DvirReviewDefectBinding(ConstraintLayout layout, Button btnReviewDefectCancel, Button btnReviewDefectOk, Button btnReviewDefectResolve, TextView lblDefectName, TextView lblDefectNoteDetail, TextView lblDefectNotesPlaceholder, TextView lblDefectScreenBottomNote, TextView lblDefectScreenTopNote) {
        this.layout = layout;
        this.btnReviewDefectCancel = btnReviewDefectCancel;
        this.btnReviewDefectOk = btnReviewDefectOk;
        this.btnReviewDefectResolve = btnReviewDefectResolve;
        this.lblDefectName = lblDefectName;
        this.lblDefectNoteDetail = lblDefectNoteDetail;
        this.lblDefectNotesPlaceholder = lblDefectNotesPlaceholder;
        this.lblDefectScreenBottomNote = lblDefectScreenBottomNote;
        this.lblDefectScreenTopNote = lblDefectScreenTopNote;
    }
}
