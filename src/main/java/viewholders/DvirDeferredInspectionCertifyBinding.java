/*
 * Gives the certification activity typed, final references to its screen's views in one object, so
 * it can fill the labels and defect list without looking views up. The constructor copies each
 * argument to the same-named field with no checks, and no reference can be reassigned.
 */
package viewholders;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of DvirDeferredInspectionCertify that DVIRDeferredInspectionCertifyActivity binds.
 */
public final class DvirDeferredInspectionCertifyBinding {
    public final ConstraintLayout layout;
    public final Button btnCertify;
    /**
     * Only the ListView is held; its rows come from whatever adapter the caller sets.
     */
    public final ListView listDefects;
    public final TextView txtLabelCertificationTypeAndDate;
    public final TextView txtLabelDefects;
    public final TextView txtLabelInspectionTypeAndDate;
    public final TextView txtLicencePlate;
    public final TextView txtLocation;
    public final TextView txtOdometer;
    public final TextView txtRemarks;
    public final TextView txtUnitNumber;

    /**
     * Eight arguments in a row are TextViews, so swapping two of them compiles and shows text in
     * the wrong view.
     */
    public DvirDeferredInspectionCertifyBinding(ConstraintLayout layout, Button btnCertify, ListView listDefects, TextView txtLabelCertificationTypeAndDate, TextView txtLabelDefects, TextView txtLabelInspectionTypeAndDate, TextView txtLicencePlate, TextView txtLocation, TextView txtOdometer, TextView txtRemarks, TextView txtUnitNumber) {
        this.layout = layout;
        this.btnCertify = btnCertify;
        this.listDefects = listDefects;
        this.txtLabelCertificationTypeAndDate = txtLabelCertificationTypeAndDate;
        this.txtLabelDefects = txtLabelDefects;
        this.txtLabelInspectionTypeAndDate = txtLabelInspectionTypeAndDate;
        this.txtLicencePlate = txtLicencePlate;
        this.txtLocation = txtLocation;
        this.txtOdometer = txtOdometer;
        this.txtRemarks = txtRemarks;
        this.txtUnitNumber = txtUnitNumber;
    }
}
