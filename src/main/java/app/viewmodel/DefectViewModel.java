/*
 * Holds one unit inspection defect, which is null until a caller sets it.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import com.milafen.kmbapi.proxydata.UnitInspectionDefect;

public final class DefectViewModel extends ViewModel {

    public UnitInspectionDefect defect = null;
}
