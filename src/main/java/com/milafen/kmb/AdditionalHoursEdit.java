/*
 * Loads one active additional-hours record by its log key, shows it in an AdditionalHoursEditFrag,
 * checks the user's edits and saves them. onCreate attaches the fragment, gets the
 * EventEditViewModel and starts a LoadDataTask. loadControls then reads the record into
 * startHours, copies it to endHours for editing, fills the fragment and refreshes the menu and
 * result area. Apply validates the fields, writes them into endHours and starts a SaveTask;
 * saveData stores the record, marks the log uncertified and posts the outcome back to the UI. The
 * view model holds the state shared by all steps: edit mode, saved flag, remarks, both records and
 * the two time strings.
 */
package com.milafen.kmb;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.fragments.AdditionalHoursEditFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbui.R;
import app.eld.mandate.AdditionalHoursSubmitter;
import app.data.dao.AdditionalHoursDao;
import app.datastore.EmployeeLogService;
import app.data.compliance.Repository;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.state.SessionState;
import events.EventStatus;
import com.milafen.kmb.StringHelper;
import app.viewmodel.EventEditViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AdditionalHoursEdit extends BaseActivity {
    public static final int DEFAULT_STATE = 0;
    public EventEditViewModel viewModel;
    public AdditionalHoursEditFrag fragment;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        loadContentFragment(new AdditionalHoursEditFrag(), false);

        viewModel = new ViewModelProvider(this).get(EventEditViewModel.class);

        // setDataLoaded sets isNewEvent to true, so once a load has run, a recreated activity that
        // gets the same view model keeps its edit state instead of resetting it.
        if (!viewModel.isNewEvent) {
            Bundle extras = getIntent().getExtras();
            // The "logKey" extra is stored in durationMinutes, and loadAdditionalHours reads it
            // back as the key of the log whose active record it edits.
            viewModel.durationMinutes = extras.getInt("logKey");
            viewModel.isEditable = false;
            viewModel.remarks = "";
            viewModel.isSaved = false;
        }

        taskHolder.loadDataTask = new LoadDataTask(this);
        taskHolder.loadDataTask.execute();

    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        FragmentManager manager = getSupportFragmentManager();
        // The cast holds because onCreate loads an AdditionalHoursEditFrag into the content area.
        fragment = (AdditionalHoursEditFrag) manager.findFragmentById(R.id.content_fragment);
    }

    @Override
    public final void initController() {
        // saveData and loadAdditionalHours cast getController() to AdditionalHoursSubmitter, so
        // the controller must stay this type.
        controller = new AdditionalHoursSubmitter();
    }

    public final void setDataLoaded() {
        viewModel.isNewEvent = true;
    }

    public final void onLoadComplete(boolean success) {

        // loadControls always passes true, so from there the record is always loaded.
        if (success) {
            loadAdditionalHours();
        }
    }

    /** Once the fragment is in place: the record is shown, then the result area and menu. */
    @Override
    public final void loadControls() {
        setDataLoaded();
        onLoadComplete(true);
        refreshView();
    }

    public final void refreshView() {
        refreshActionItems();
        // isSaved and remarks are set by saveData; remarks is empty after a clean save, otherwise
        // it holds the error message.
        if (viewModel.isSaved) {
            fragment.showResult(viewModel.remarks);
        } else {
            fragment.clearResult();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final String getActionItems() {
        // Labels are comma-separated and their order matters, because onActionItemSelected picks
        // one by position. While editing the list is "Apply,Cancel" (0 is Apply, 1 is Cancel);
        // otherwise "Done," splits to just "Done", because String.split drops trailing empty
        // strings.
        final StringBuilder menuBuilder = new StringBuilder();
        if (viewModel.isEditable) {
            menuBuilder.append("Apply,Cancel");
        } else {
            menuBuilder.append("Done,");
        }
        return menuBuilder.toString();
    }

    @Override
    public final void onActionItemSelected(int itemId) {
        // itemId must be a valid position in the list as getActionItems builds it at this moment.
        String item = getActionItems().split(",")[itemId];
        int option;
        if (item.equalsIgnoreCase("Done")) {
            option = 0;
        } else if (item.equalsIgnoreCase("Apply")) {
            option = 1;
        } else if (item.equalsIgnoreCase("Cancel")) {
            option = 2;
        } else {
            option = -1;
        }

        switch (option) {
            case 0: // DONE
                finish();
                break;
            case 1: { // APPLY
                ArrayList<String> errors = new ArrayList<>();
                if (fragment.beginTimeButton.getText().toString().length() == 0) {
                    errors.add(fragment.getString(R.string.requiredbeginningofshifttime));
                }
                if (fragment.endTimeButton.getText().toString().length() == 0) {
                    errors.add(fragment.getString(R.string.requiredendofshifttime));
                }
                // The order check runs only when both times are filled in; a compareTo result of 0
                // or more (equal or later) is rejected.
                if (fragment.beginTimeButton.getText().toString().length() > 0
                        && fragment.endTimeButton.getText().toString().length() > 0
                        && fragment.getBeginTime().compareTo(fragment.getEndTime()) > -1) {
                    errors.add(fragment.getString(R.string.beginningtimemustbebeforeendtime));
                }
                int offDutyMinutes = fragment.parseIntText(fragment.offDutyMinutesEdit);
                int sleeperMinutes = fragment.parseIntText(fragment.sleeperMinutesEdit);
                int drivingMinutes = fragment.parseIntText(fragment.drivingMinutesEdit);
                int onDutyMinutes = fragment.parseIntText(fragment.onDutyMinutesEdit);
                if (!fragment.isQuarterHour(offDutyMinutes) || !fragment.isQuarterHour(sleeperMinutes)
                        || !fragment.isQuarterHour(drivingMinutes) || !fragment.isQuarterHour(onDutyMinutes)) {
                    errors.add(fragment.getString(R.string.minutesmustbe15minuteincrements));
                }
                int totalMinutes = offDutyMinutes + sleeperMinutes + drivingMinutes + onDutyMinutes;
                int totalHours = fragment.parseIntText(fragment.offDutyHoursEdit)
                        + fragment.parseIntText(fragment.sleeperHoursEdit)
                        + fragment.parseIntText(fragment.drivingHoursEdit)
                        + fragment.parseIntText(fragment.onDutyHoursEdit);
                // Exact double equality works here because quarter-hour minutes give exact values
                // such as 0.25 or 0.5. Example: off 10 h, sleeper 8 h, driving 5 h 30 m, on duty 0
                // h 30 m gives 60/60 + 23 = 24.0, which passes.
                if (totalMinutes / 60.0 + totalHours != 24.0) {
                    errors.add(fragment.getString(R.string.totalhoursmustbe24));
                }
                // The annotation must have at least four characters after trimming.
                if (fragment.annotationEdit.getText().toString().trim().length() < 4) {
                    errors.add(fragment.getString(R.string.requireddriversannotation));
                }

                if (errors.isEmpty()) {
                    fragment.clearResult();
                    // Each category is stored as hours plus minutes/60; for example, 5 h 30 m
                    // becomes 5.5.
                    EmployeeLogEldEventAdditionalHours hours = fragment.viewModel.endHours;
                    int offDutyHoursValue = fragment.parseIntText(fragment.offDutyHoursEdit);
                    int offDutyMinutesValue = fragment.parseIntText(fragment.offDutyMinutesEdit);
                    int sleeperHoursValue = fragment.parseIntText(fragment.sleeperHoursEdit);
                    int sleeperMinutesValue = fragment.parseIntText(fragment.sleeperMinutesEdit);
                    int drivingHoursValue = fragment.parseIntText(fragment.drivingHoursEdit);
                    int drivingMinutesValue = fragment.parseIntText(fragment.drivingMinutesEdit);
                    int onDutyHoursValue = fragment.parseIntText(fragment.onDutyHoursEdit);
                    int onDutyMinutesValue = fragment.parseIntText(fragment.onDutyMinutesEdit);
                    hours.setBeginningWorkShiftDateTime(fragment.getBeginTime());
                    hours.setEndingWorkShiftDateTime(fragment.getEndTime());
                    hours.setOffDutyHours(offDutyMinutesValue / 60.0 + offDutyHoursValue, false);
                    hours.setSleeperHours(sleeperMinutesValue / 60.0 + sleeperHoursValue, false);
                    hours.setDrivingHours(drivingMinutesValue / 60.0 + drivingHoursValue, false);
                    hours.setOnDutyHours(onDutyMinutesValue / 60.0 + onDutyHoursValue, false);
                    String annotation = fragment.annotationEdit.getText().toString().trim();
                    // The annotation is stamped with the current date and time.
                    hours.setAnnotation(DateFormats.getCurrentDateTime(), annotation);
                    taskHolder.saveTask = new SaveTask(this, getString(R.string.msgsaving));
                    taskHolder.saveTask.execute();
                } else {
                    // Errors are joined with "<br>"; for example, two errors A and B give "A<br>B"
                    // for showResult.
                    String message = "";
                    for (String error : errors) {
                        if (message.length() > 0) {
                            message = message.concat("<br>");
                        }
                        message = StringHelper.concat(message, error);
                    }
                    fragment.showResult(message);
                }
                break;
            }
            case 2: // CANCEL
                // Cancel throws away the edits by leaving edit mode and rebuilding endHours from
                // the stored record.
                setInEditMode(false);
                fragment.clearResult();
                loadAdditionalHours();
                hideKeyboard();
                break;

        }
    }

    @Override
    public final boolean saveData() {
        // The log date is read from the event before saving and is later used to find the log to
        // uncertify.
        final Date logDate = viewModel.endHours.getEventDateTime();
        viewModel.endHours.setSubmitted(false);

        AdditionalHoursSubmitter submitter = (AdditionalHoursSubmitter) getController();
        EmployeeLogEldEventAdditionalHours hours = viewModel.endHours;
        new AdditionalHoursDao(submitter.getCurrentUser()).save(hours);

        // For type 2, the original record in startHours is marked InactiveChanged and given the
        // new comment and annotation time, so it is saved next to the edited copy.
        // loadAdditionalHours made that copy deep for this type.
        if (viewModel.endHours.getAdditionalHoursType().intValue() == 2) {
            viewModel.startHours.setEventRecordStatus(EventStatus.InactiveChanged);
            viewModel.startHours.setEventComment(viewModel.endHours.getEventComment());
            viewModel.startHours.setAnnotationDateTime(viewModel.endHours.getAnnotationDateTime());
            viewModel.startHours.setSubmitted(false);
            submitter = (AdditionalHoursSubmitter) getController();
            new AdditionalHoursDao(submitter.getCurrentUser()).save(viewModel.startHours);
        }

        // force the log to be not certified.
        CachedProviderFactory factory = (CachedProviderFactory) AppHelpers.logServiceProvider();

        EmployeeLogService service = factory.getCurrentSession();
        SessionState mSessionState = SessionState.getInstance();

        // When loadLog finds no log for the user and date, certification is left as it is.
        EmployeeLog logToCert = service.loadLog(mSessionState.getCurrentUser(), logDate);
        if (logToCert != null) {
            logToCert.setCertified(false);
            service.saveLogEvents(logToCert);
        }

        String remarks;
        try {
            runOnUiThread(() -> setInEditMode(false));
            // remarks stays empty unless this call throws; in that case the error is logged and
            // its message is shown as the result.
            remarks = "";
        } catch (Throwable t) {
            ErrorLogger.logError(null, t);
            remarks = t.getMessage();
        }
        // The lambda can only capture an effectively final variable, so remarks is copied first.
        final String tempRemarks = remarks;
        runOnUiThread(() -> {
            viewModel.remarks = tempRemarks;
            viewModel.isSaved = true;
            refreshView();
        });
        return true;
    }

    public final void hideKeyboard() {
        // Hide keyboard
        View currentFocus = this.getCurrentFocus();

        if (currentFocus != null) {
            currentFocus.clearFocus();
            // The input method manager is taken from the application context held by SessionState.
            InputMethodManager imm = (InputMethodManager) SessionState.appContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public final void setInEditMode(boolean inEditMode) {
        // Returning early when the mode is unchanged avoids a needless menu refresh. Entering edit
        // mode clears any earlier result.
        if (viewModel.isEditable == inEditMode) return;
        viewModel.isEditable = inEditMode;
        if (inEditMode) {
            fragment.clearResult();
        }
        refreshActionItems();
    }

    public final void loadAdditionalHours() {
        AdditionalHoursSubmitter submitter = (AdditionalHoursSubmitter) getController();
        long logKey = viewModel.durationMinutes;
        LogSession currentUser = submitter.getCurrentUser();
        Repository<EmployeeLogEldEventAdditionalHours> dao = new AdditionalHoursDao(currentUser);
        // The active record is looked up with selectActiveByLogKey, using the log key as its
        // string argument.
        viewModel.startHours = dao.queryItem(AdditionalHoursDao.selectActiveByLogKey, new String[]{String.valueOf(logKey)});
        // Only records of type 2 are deep-copied, and saveData saves both records only for that
        // type.
        boolean deepCopy = viewModel.startHours.getAdditionalHoursType().intValue() == 2;
        viewModel.endHours = (EmployeeLogEldEventAdditionalHours) viewModel.startHours.copy(deepCopy);
        // The shift times are formatted with shortTimeFormat into the strings the fragment
        // displays.
        viewModel.startTime = DateFormats.shortTimeFormat.format(viewModel.endHours.getBeginningWorkShiftDateTime());
        viewModel.endTime = DateFormats.shortTimeFormat.format(viewModel.endHours.getEndingWorkShiftDateTime());
        fragment.populateFields();
    }

    @Override
    public final void onTimeSelected(final Button button, final Calendar cal) {
        super.onTimeSelected(button, cal);
        // The button's text is read after the base call, so the view model gets the text as it
        // stands once that call returns.
        if (button.getId() == R.id.btnBeginningOfShift) {
            viewModel.startTime = button.getText().toString();
        } else if (button.getId() == R.id.btnEndOfShift) {
            viewModel.endTime = button.getText().toString();
        }
        // The button's tag must be a String. onFieldChanged runs only when not in edit mode and
        // when the button text differs from that tag.
        if (!viewModel.isEditable && !((String) button.getTag()).equals(button.getText().toString())) {
            fragment.onFieldChanged();
        }
    }
}
