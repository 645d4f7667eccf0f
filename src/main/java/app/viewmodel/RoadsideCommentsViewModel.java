package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * Holds an untyped message list, which stays null until a caller assigns it.
 */
public final class RoadsideCommentsViewModel extends ViewModel {

    public ArrayList messages;
}
