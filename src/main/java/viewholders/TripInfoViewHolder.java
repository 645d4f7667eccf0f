/*
 * Looks up each widget of a trip info form by ID under a given root and keeps them in final
 * fields. Every lookup goes through the private find helper, which turns a missing view into an
 * exception, so a built holder never has a null widget field. The root must be inflated before
 * bind or the constructor runs.
 */
package viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbui.R;

/**
 * The views of the trip info form (f_tripinfo); bind throws NullPointerException naming the
 * first missing ID.
 */
public final class TripInfoViewHolder {

  public final View rootView;
  public final EditText txtTractorNumber;
  public final EditText txtTrailer;
  public final EditText txtTrailerPlate;
  public final EditText txtVehiclePlate;
  public final EditText txtShipmentInfo;
  public final Switch chkSaveTrailer;
  public final Switch chkSaveShipment;
  public final Switch chkReturnToWorkLocation;
  public final Switch chkIsHaulingExplosives;
  public final Switch chkOilfieldOperation;
  public final Switch chkIs30MinRestBreakExempt;
  public final Switch chkAutoSavePrevious24Hr;
  public final Spinner spnDeferredDays;
  public final Spinner spnProductions;
  public final TextView txtAuthority;
  public final Button btnDone;

  /**
   * If the view under an ID has a different widget type than its field, the assignment fails with
   * ClassCastException rather than the missing-view error.
   */
  public TripInfoViewHolder(View rootView) {
    this.rootView = rootView;
    txtTractorNumber = find(rootView, R.id.txtTractorNumber);
    txtTrailer = find(rootView, R.id.txtTrailer);
    txtTrailerPlate = find(rootView, R.id.txtTrailerPlate);
    txtVehiclePlate = find(rootView, R.id.txtVehiclePlate);
    txtShipmentInfo = find(rootView, R.id.txtShipmentInfo);
    chkSaveTrailer = find(rootView, R.id.chkSaveTrailer);
    chkSaveShipment = find(rootView, R.id.chkSaveShipment);
    chkReturnToWorkLocation = find(rootView, R.id.chkReturnToWorkLocation);
    chkIsHaulingExplosives = find(rootView, R.id.chkIsHaulingExplosives);
    // Field and ID names differ here and for the two spinners below (cboDeferral, cboProductions),
    // so search by ID when renaming.
    chkOilfieldOperation = find(rootView, R.id.chkIsOperatesSpecificVehicleForOilField);
    chkIs30MinRestBreakExempt = find(rootView, R.id.chkIs30MinRestBreakExempt);
    chkAutoSavePrevious24Hr = find(rootView, R.id.chkAutoSavePrevious24Hr);
    spnDeferredDays = find(rootView, R.id.cboDeferral);
    spnProductions = find(rootView, R.id.cboProductions);
    txtAuthority = find(rootView, R.id.txtAuthority);
    btnDone = find(rootView, R.id.btnDone);
  }

  /**
   * Equivalent to calling the constructor; it adds no checks of its own.
   */
  public static TripInfoViewHolder bind(View rootView) {
    return new TripInfoViewHolder(rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewUtils.findChildViewById(id, rootView);
    if (view == null) {
      // getResourceName gives the ID in package:type/entry form; an ID unknown to the resources
      // throws Resources.NotFoundException instead of producing this message.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
