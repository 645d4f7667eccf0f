/*
 * Holds final references to a logout form's views: duty status spinners, location fields, an
 * exact-time button, submit and cancel buttons, and message and error text. The constructor copies
 * each argument to its same-named field and does nothing else.
 */
package viewholders;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of the logout layout, as Logout binds them; references are stored unchecked.
 */
public final class LogoutLayoutBinding {

  public final ConstraintLayout rootView;
  /**
   * An ImageView, not a Button, though it is named like one; it responds to whatever click
   * listener the caller sets.
   */
  public final ImageView btnActualLocation;
  public final Button btnCancel;
  public final Button btnExactTime;
  public final Button btnSubmit;
  /**
   * Two separate spinners, cboDutyStatus and cboOffDuty, each with its own adapter and selection.
   */
  public final Spinner cboDutyStatus;
  public final Spinner cboOffDuty;
  public final TextView lblActualLocation;
  public final TextView lblActualOffDuty;
  public final TextView lblDutyStatusOnLogout;
  public final TextView lblLocationCode;
  public final LinearLayout rnsDutyStatusMessageLogout;
  /**
   * tvActualLocation and tvLocationCode are EditTexts despite the prefix, so their text can be
   * read back as input.
   */
  public final EditText tvActualLocation;
  public final EditText tvLocationCode;
  public final TextView tvDutyStatusMessage;
  public final TextView txtError;

  /**
   * Runs of same-typed arguments, such as the three Buttons and the TextViews, compile in any
   * order, so callers must keep this order.
   */
  public LogoutLayoutBinding(ConstraintLayout rootView,
      ImageView btnActualLocation,
      Button btnCancel,
      Button btnExactTime,
      Button btnSubmit,
      Spinner cboDutyStatus,
      Spinner cboOffDuty,
      TextView lblActualLocation,
      TextView lblActualOffDuty,
      TextView lblDutyStatusOnLogout,
      TextView lblLocationCode,
      LinearLayout rnsDutyStatusMessageLogout,
      EditText tvActualLocation,
      EditText tvLocationCode,
      TextView tvDutyStatusMessage,
      TextView txtError) {
    this.rootView = rootView;
    this.btnActualLocation = btnActualLocation;
    this.btnCancel = btnCancel;
    this.btnExactTime = btnExactTime;
    this.btnSubmit = btnSubmit;
    this.cboDutyStatus = cboDutyStatus;
    this.cboOffDuty = cboOffDuty;
    this.lblActualLocation = lblActualLocation;
    this.lblActualOffDuty = lblActualOffDuty;
    this.lblDutyStatusOnLogout = lblDutyStatusOnLogout;
    this.lblLocationCode = lblLocationCode;
    this.rnsDutyStatusMessageLogout = rnsDutyStatusMessageLogout;
    this.tvActualLocation = tvActualLocation;
    this.tvLocationCode = tvLocationCode;
    this.tvDutyStatusMessage = tvDutyStatusMessage;
    this.txtError = txtError;
  }
}
