/*
 * Holds one text label from a constraint layout; the root passed in is not kept.
 */
package viewholders;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class SingleLabelViews {

  public final TextView label;

  public SingleLabelViews(ConstraintLayout rootView, TextView label) {
    this.label = label;
  }
}
