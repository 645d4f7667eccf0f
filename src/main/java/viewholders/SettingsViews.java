/*
 * Holds the views of a settings screen, taken from a constraint layout: four buttons, a switch,
 * four text views and an item list. It has no behaviour of its own.
 */
package viewholders;

import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class SettingsViews {

  public final ListView itemList;

  public final TextView messageText;

  public final Button primaryButton;

  public final Button secondaryButton;

  public final Button tertiaryButton;

  public final Button fourthButton;

  public final Switch toggle;

  public final TextView footerText;

  public final TextView statusText;

  public final TextView titleText;

  /**
   * Parameters run buttons, switch, texts (title, status, message, footer), then list, which
   * differs from the field order. Arguments of the same type can be swapped without any error, and
   * the root layout is not kept.
   */
  public SettingsViews(ConstraintLayout rootView, Button primaryButton, Button secondaryButton,
      Button tertiaryButton, Button fourthButton, Switch toggle, TextView titleText,
      TextView statusText, TextView messageText, TextView footerText, ListView itemList) {
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
    this.fourthButton = fourthButton;
    this.toggle = toggle;
    this.titleText = titleText;
    this.statusText = statusText;
    this.messageText = messageText;
    this.footerText = footerText;
    this.itemList = itemList;
  }
}
