/*
 * Holds a grid, its caption and two buttons from a constraint layout, with no behaviour of its
 * own.
 */
package viewholders;

import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class GridPanelViews {

  public final TextView caption;

  public final Button firstButton;

  public final GridView grid;

  public final Button secondButton;

  /**
   * The parameter order differs from the field order, so callers must pass the buttons before the
   * grid and caption; the root layout is not kept.
   */
  public GridPanelViews(ConstraintLayout rootView, Button firstButton, Button secondButton,
      GridView grid, TextView caption) {
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.grid = grid;
    this.caption = caption;
  }
}
