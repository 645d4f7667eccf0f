/*
 * Holds a button and its text label taken from a constraint layout.
 */
package viewholders;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ButtonLabelViews {

  public final Button button;

  public final TextView label;

  /**
   * The root layout argument is not stored.
   */
  public ButtonLabelViews(ConstraintLayout rootView, Button button, TextView label) {
    this.button = button;
    this.label = label;
  }
}
