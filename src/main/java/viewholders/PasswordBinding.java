/*
 * Holds final references to a password prompt's title, comment, label and input, plus an
 * OkCancelViews object; the constructor only copies arguments.
 */
package viewholders;

import android.widget.EditText;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of the password layout, as Password binds them; references are stored unchecked.
 */
public final class PasswordBinding {

  public final ConstraintLayout rootView;
  public final OkCancelViews okCancel;
  public final TextView title;
  public final TextView comment;
  public final TextView passwordLabel;
  /**
   * Its text is the only user input that this holder exposes.
   */
  public final EditText passwordInput;

  public PasswordBinding(ConstraintLayout rootView,
      OkCancelViews okCancel,
      TextView title,
      TextView comment,
      TextView passwordLabel,
      EditText passwordInput) {
    this.rootView = rootView;
    this.okCancel = okCancel;
    this.title = title;
    this.comment = comment;
    this.passwordLabel = passwordLabel;
    this.passwordInput = passwordInput;
  }
}
