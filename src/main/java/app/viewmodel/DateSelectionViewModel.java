/*
 * Holds the available and the selected date lists and a lock flag that starts false.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.Date;
import java.util.List;

public final class DateSelectionViewModel extends ViewModel {

    public List<Date> availableDates;

    public List<Date> selectedDates;

    public boolean isDateLocked = false;
}
