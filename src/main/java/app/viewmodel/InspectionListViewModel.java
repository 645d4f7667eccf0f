package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * Holds an untyped inspection list, which stays null until a caller assigns it.
 */
public final class InspectionListViewModel extends ViewModel {

    public ArrayList inspections;
}
