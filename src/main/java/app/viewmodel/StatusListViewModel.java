package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * Holds an untyped item list, which stays null until a caller assigns it.
 */
public final class StatusListViewModel extends ViewModel {

    public ArrayList items;
}
