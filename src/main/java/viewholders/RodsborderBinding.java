/*
 * Holds final references to a form with a ruleset spinner, a time button, annotation and
 * actual-location inputs, error text and an OkCancelViews row. The constructor copies each
 * argument into its same-named field and adds nothing.
 */
package viewholders;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of the rodsborder layout, as RodsBorder binds them; references are stored unchecked.
 */
public final class RodsborderBinding {

  public final ScrollView rootView;
  public final ImageView btnActualLocation;
  public final Button btnTime;
  public final OkCancelViews buttonRow;
  public final Spinner cboRuleset;
  /**
   * Held apart from pnlActualLocation, a ConstraintLayout, so the panel's visibility and the
   * input's text are set through different fields.
   */
  public final EditText editActualLocation;
  public final TextView lblActualLocation;
  public final TextView lblAnnotation;
  public final TextView lblCurrent;
  public final TextView lblTitle;
  public final ConstraintLayout pnlActualLocation;
  /**
   * An EditText despite the txt prefix, while txtError is a TextView; the prefix says nothing
   * about whether a view is editable.
   */
  public final EditText txtAnnotation;
  public final TextView txtError;

  /**
   * Same-typed arguments that sit together, such as the four TextViews, compile in any order.
   */
  public RodsborderBinding(ScrollView rootView,
      ImageView btnActualLocation,
      Button btnTime,
      OkCancelViews buttonRow,
      Spinner cboRuleset,
      EditText editActualLocation,
      TextView lblActualLocation,
      TextView lblAnnotation,
      TextView lblCurrent,
      TextView lblTitle,
      ConstraintLayout pnlActualLocation,
      EditText txtAnnotation,
      TextView txtError) {
    this.rootView = rootView;
    this.btnActualLocation = btnActualLocation;
    this.btnTime = btnTime;
    this.buttonRow = buttonRow;
    this.cboRuleset = cboRuleset;
    this.editActualLocation = editActualLocation;
    this.lblActualLocation = lblActualLocation;
    this.lblAnnotation = lblAnnotation;
    this.lblCurrent = lblCurrent;
    this.lblTitle = lblTitle;
    this.pnlActualLocation = pnlActualLocation;
    this.txtAnnotation = txtAnnotation;
    this.txtError = txtError;
  }
}
