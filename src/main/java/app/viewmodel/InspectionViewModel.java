package app.viewmodel;

import androidx.lifecycle.ViewModel;

import com.milafen.kmbapi.proxydata.Unit;
import com.milafen.kmbapi.proxydata.UnitInspection;

/**
 * Holds one unit, its inspection and a completion flag that starts false.
 */
public final class InspectionViewModel extends ViewModel {

    public Unit unit;

    public UnitInspection inspection;

    public boolean isComplete = false;
}
