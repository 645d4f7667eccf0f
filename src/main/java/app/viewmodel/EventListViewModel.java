/*
 * Holds an untyped event list, which stays null until a caller assigns it.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public final class EventListViewModel extends ViewModel {

    public ArrayList events;
}
