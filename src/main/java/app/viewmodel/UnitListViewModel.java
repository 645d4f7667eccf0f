package app.viewmodel;

import androidx.lifecycle.ViewModel;

import com.milafen.kmbapi.proxydata.Unit;

import java.util.HashSet;
import java.util.List;

/**
 * unitIds is final and set-backed, so a repeated ID is stored once.
 */
public final class UnitListViewModel extends ViewModel {

    public List<Unit> unitList;

    public String search;

    public Unit selectedUnit = null;

    public final HashSet<String> unitIds = new HashSet();

    /** Id of the unit to select; the all-zero id stands for a unit entered by its code. */
    public String selectedUnitId;
}
