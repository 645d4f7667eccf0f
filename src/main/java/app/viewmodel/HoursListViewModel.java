package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * Holds an untyped hours list, which stays null until a caller assigns it.
 */
public final class HoursListViewModel extends ViewModel {

    public ArrayList hours;
}
