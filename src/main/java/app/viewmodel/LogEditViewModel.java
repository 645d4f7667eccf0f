package app.viewmodel;

import androidx.lifecycle.ViewModel;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;

import java.util.Date;
import java.util.List;

/**
 * Holds state for editing one log; references start null, counts 0 and flags false, and logId null
 * is distinct from 0.
 */
public final class LogEditViewModel extends ViewModel {

    public int selectedIndex;

    public int hoursCount;

    public List<Date> selectedDates;

    public EmployeeLog log;

    public String logName;

    public EmployeeLogEldEventAdditionalHours additionalHours;

    public String remarks;

    public String logKey;

    public Integer logId;

    public boolean isEditable;

    public boolean isNewLog;

    public boolean isSubmitted;

    public boolean isCertified;

    public boolean isDirty;

    public boolean isSaved;

    /** The additional hours screen: the ViewModel was filled from the intent once. */
    public boolean loaded;
    /** The days without a log the driver enters hours for, and the one shown. */
    public List<Date> missingLogDates;
    public int currentIndex;
    /** Where the screen was opened from (0 duty screen, 1 retrieve data, 2 trip info, 3 caller). */
    public int fromActivity;
    public boolean isLoginProcess;
    public boolean isTeamDriverLogin;
    /** The form holds changes not applied yet. */
    public boolean editing;
    /** The additional hours type chosen (AdditionalHoursCheckedListener), null while none is checked. */
    public Integer mode;
    /** The message shown, kept across a recreation. */
    public String messageText;
    public boolean addMessage;
    public boolean messagesVisible;
    /** The shift times as shown on their buttons. */
    public String beginningOfShiftText;
    public String endOfShiftText;
}
