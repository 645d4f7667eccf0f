/*
 * Binds the OK and Cancel buttons of a view tree into one holder and fails at once when either is
 * missing.
 */
package viewholders;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbui.R;

public final class OkCancelViews {

  public final Button cancelButton;

  public final Button okButton;

  public OkCancelViews(Button cancelButton, Button okButton) {
    this.cancelButton = cancelButton;
    this.okButton = okButton;
  }

  /**
   * Cancel is looked up first, so when both buttons are absent the exception names btnCancel. Each
   * missing view throws NullPointerException with its resource name. A root that is not a
   * ConstraintLayout throws ClassCastException before the holder is built.
   */
  public static OkCancelViews bind(View rootView) {
    int id;
    Button cancelButton = ViewUtils.findChildViewById(R.id.btnCancel, rootView);
    if (cancelButton == null) {
        id = R.id.btnCancel;
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    Button okButton = ViewUtils.findChildViewById( R.id.btnOK, rootView);
    if (okButton != null) {
      // The root view must be a ConstraintLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;
      return new OkCancelViews(cancelButton, okButton);
    }

    id = R.id.btnOK;
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

}
