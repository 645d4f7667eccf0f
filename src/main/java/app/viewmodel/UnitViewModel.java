/*
 * Holds a unit and its inspection, plus the list of inspection items shown for the unit with a
 * default item and a selected item. It also holds the unit's number, name and inspection type and
 * a loaded flag. Every field stays null, zero or false until a caller sets it.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import com.milafen.kmbapi.proxydata.Unit;
import com.milafen.kmbapi.proxydata.UnitInspection;

import model.EdvirInspectionItem;
import app.rules.InspectionType;

import java.util.ArrayList;

public final class UnitViewModel extends ViewModel {

    public int unitNumber;

    public Unit unit;

    public EdvirInspectionItem defaultUnit;

    public EdvirInspectionItem selectedUnit;

    public UnitInspection inspection;

    public ArrayList<EdvirInspectionItem> units;

    public String unitName;

    public InspectionType unitType;

    public boolean isLoaded;

    /** The category after the selected one (selectedUnit), null for the last. */
    public EdvirInspectionItem nextCategory;
}
