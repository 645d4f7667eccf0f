/*
 * Holds an event edit form's state: start and end times as text, remarks, additional-hours records
 * for both ends, a duration in minutes and editable, new and saved flags.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;

public final class EventEditViewModel extends ViewModel {

    public String startTime;

    public String endTime;

    public String remarks;

    public EmployeeLogEldEventAdditionalHours startHours;

    public EmployeeLogEldEventAdditionalHours endHours;

    public int durationMinutes;

    public boolean isEditable;

    public boolean isNewEvent;

    public boolean isSaved;
}
