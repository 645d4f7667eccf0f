/*
 * Holds final references to a missing logs prompt: message, date and choice labels, a radio group,
 * two row containers and the four buttons btnOK, btnCancel, btnYes and btnNo. The constructor
 * copies each argument into its same-named field.
 */
package viewholders;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The views of the missinglogs layout, as MissingLogs binds them; references are stored unchecked.
 */
public final class MissingLogsBinding {

  public final ScrollView rootView;
  public final Button btnCancel;
  public final Button btnNo;
  public final Button btnOK;
  public final Button btnYes;
  /**
   * Held apart from the four buttons, so the visibility of a whole row container can be set in one
   * call.
   */
  public final LinearLayout buttonRowOkCancel;
  public final LinearLayout buttonRowYesNo;
  public final TextView lblMissingLogDates;
  public final TextView lblMissingLogsChoices;
  public final TextView lblMissingLogsMessage;
  public final RadioGroup radioMissingLogsGroup;

  /**
   * The four Button arguments come first, in alphabetical order rather than grouped by row.
   */
  public MissingLogsBinding(ScrollView rootView,
      Button btnCancel,
      Button btnNo,
      Button btnOK,
      Button btnYes,
      LinearLayout buttonRowOkCancel,
      LinearLayout buttonRowYesNo,
      TextView lblMissingLogDates,
      TextView lblMissingLogsChoices,
      TextView lblMissingLogsMessage,
      RadioGroup radioMissingLogsGroup) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnNo = btnNo;
    this.btnOK = btnOK;
    this.btnYes = btnYes;
    this.buttonRowOkCancel = buttonRowOkCancel;
    this.buttonRowYesNo = buttonRowYesNo;
    this.lblMissingLogDates = lblMissingLogDates;
    this.lblMissingLogsChoices = lblMissingLogsChoices;
    this.lblMissingLogsMessage = lblMissingLogsMessage;
    this.radioMissingLogsGroup = radioMissingLogsGroup;
  }
}
