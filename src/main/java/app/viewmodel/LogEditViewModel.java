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
}
