/*
 * Holds a button and a text input taken from a constraint layout.
 */
package viewholders;

import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ButtonInputViews {

  public final Button button;

  public final EditText input;

  /**
   * The root layout is taken but not kept; only the two children are stored.
   */
  public ButtonInputViews(ConstraintLayout rootView, Button button, EditText input) {
    this.button = button;
    this.input = input;
  }
}
