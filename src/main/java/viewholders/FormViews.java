/*
 * Holds a form's title, subtitle and text input, together with an OK/Cancel button pair, taken
 * from a constraint layout.
 */
package viewholders;

import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class FormViews {

  public final EditText input;

  public final OkCancelViews okCancel;

  public final TextView subtitle;

  public final TextView title;

  /**
   * The root layout is not stored; okCancel is a separate holder for the two buttons.
   */
  public FormViews(ConstraintLayout rootView, OkCancelViews okCancel, TextView title,
      TextView subtitle, EditText input) {
    this.okCancel = okCancel;
    this.title = title;
    this.subtitle = subtitle;
    this.input = input;
  }
}
