/*
 * Holds the views of a paged onboarding screen: a ViewPager2 with a circle page indicator, a
 * title, an image, a text input, and Next, Skip and Done buttons.
 */
package viewholders;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import me.relex.circleindicator.CircleIndicator3;

public final class OnboardingViews {

  public final Button doneButton;

  public final EditText input;

  public final ImageView image;

  public final Button nextButton;

  public final CircleIndicator3 pageIndicator;

  public final ViewPager2 pager;

  public final Button skipButton;

  public final TextView title;

  /**
   * The three Button parameters come first, in Next, Skip, Done order, and their types alone will
   * not catch a swap; the root layout is not kept.
   */
  public OnboardingViews(ConstraintLayout rootView, Button nextButton, Button skipButton,
      Button doneButton, EditText input, ImageView image, CircleIndicator3 pageIndicator,
      TextView title, ViewPager2 pager) {
    this.nextButton = nextButton;
    this.skipButton = skipButton;
    this.doneButton = doneButton;
    this.input = input;
    this.image = image;
    this.pageIndicator = pageIndicator;
    this.title = title;
    this.pager = pager;
  }
}
