/*
 * Holds the single headline text view of a constraint layout; the root is not kept.
 */
package viewholders;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class HeaderViews {

  public final TextView headline;

  public HeaderViews(ConstraintLayout rootView, TextView headline) {
    this.headline = headline;
  }
}
