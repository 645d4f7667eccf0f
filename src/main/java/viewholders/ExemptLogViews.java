/*
 * Gives the exempt log choice screen typed, final references to its title, three bullet labels, a
 * radio group, two radio buttons, a container and an OK button. The constructor only copies
 * arguments into the same-named fields.
 */
package viewholders;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of the exemptlogtype layout, as ExemptLogType binds them; references are stored unchecked.
 */
public final class ExemptLogViews {

  /**
   * The root is a ScrollView, so the whole form scrolls as one.
   */
  public final ScrollView rootView;
  public final Button buttonOK;
  /**
   * The three bullet labels are separate fields rather than a list, so each is set by name.
   */
  public final TextView lblExemptExceptionBulletList1;
  public final TextView lblExemptExceptionBulletList2;
  public final TextView lblExemptExceptionBulletList3;
  public final TextView lblExemptTypeTitle;
  public final RadioGroup radioGroupExemptType;
  public final RadioButton radioLoginExemptLog;
  public final RadioButton radioLoginStandardGridLog;
  public final ConstraintLayout viewExemptRequirements;

  /**
   * TextView and RadioButton arguments come in runs of the same type, so their order must be kept
   * right by hand.
   */
  public ExemptLogViews(ScrollView rootView,
      Button buttonOK,
      TextView lblExemptExceptionBulletList1,
      TextView lblExemptExceptionBulletList2,
      TextView lblExemptExceptionBulletList3,
      TextView lblExemptTypeTitle,
      RadioGroup radioGroupExemptType,
      RadioButton radioLoginExemptLog,
      RadioButton radioLoginStandardGridLog,
      ConstraintLayout viewExemptRequirements) {
    this.rootView = rootView;
    this.buttonOK = buttonOK;
    this.lblExemptExceptionBulletList1 = lblExemptExceptionBulletList1;
    this.lblExemptExceptionBulletList2 = lblExemptExceptionBulletList2;
    this.lblExemptExceptionBulletList3 = lblExemptExceptionBulletList3;
    this.lblExemptTypeTitle = lblExemptTypeTitle;
    this.radioGroupExemptType = radioGroupExemptType;
    this.radioLoginExemptLog = radioLoginExemptLog;
    this.radioLoginStandardGridLog = radioLoginStandardGridLog;
    this.viewExemptRequirements = viewExemptRequirements;
  }
}
