/*
 * Holds a list with a checkbox and OK and Cancel buttons, taken from a constraint layout.
 */
package viewholders;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ListPanelViews {

  public final Button cancelButton;

  public final CheckBox checkBox;

  public final ListView list;

  public final Button okButton;

  /**
   * OK comes before Cancel in the parameters, and both are Buttons, so a swap still compiles. The
   * root layout is not kept.
   */
  public ListPanelViews(ConstraintLayout rootView, Button okButton, Button cancelButton,
      CheckBox checkBox, ListView list) {
    this.okButton = okButton;
    this.cancelButton = cancelButton;
    this.checkBox = checkBox;
    this.list = list;
  }
}
