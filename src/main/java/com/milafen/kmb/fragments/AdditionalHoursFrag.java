/*
 * Shows and edits the additional-hours data of one log event held in a LogEditViewModel shared
 * with the host activity. onCreateView inflates the layout, binds the views, hides the time rows
 * and wires the click and radio listeners. onActivityCreated then either asks the host to load the
 * current event or, after recreation, refills the fields from the view model. populateFields
 * copies the event's type, shift times and decimal hour totals into the radio group, buttons and
 * hour/minute boxes, storing each shown string as the view's tag. Text watchers, attached in
 * onResume and removed in onPause, compare new text with that tag and mark the host as editing;
 * the host must be an AdditionalHours, since several methods cast getActivity() to it.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.AdditionalHours;
import com.milafen.kmb.ViewClickHandler3;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmb.ButtonClickListener;
import com.milafen.kmb.FailableFunctions;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbui.R;

import java.text.ParseException;
import java.util.Date;

import app.ui.listeners.AdditionalHoursCheckedListener;

import app.viewmodel.LogEditViewModel;

/**
 * Holds no data of its own beyond view references and two flags; the event itself lives in the
 * view model.
 */
public class AdditionalHoursFrag extends BaseFragment
{

    /**
     * Set in onCreateView from a provider scoped to the host activity, so it is the same instance
     * the activity uses.
     */
    public LogEditViewModel viewModel;
    public RadioGroup hoursTypeGroup;
    public RadioButton offDutyRadioButton;
    public TableRow beginningOfShiftRow;
    public TableRow endOfShiftRow;
    public TableRow offDutyTimeRow;
    public TableRow sleeperTimeRow;
    public TableRow drivingTimeRow;
    public TableRow onDutyTimeRow;

    public TextView offDutyMinutesLabel;
    public Button beginningOfShiftButton;
    public Button endOfShiftButton;
    public EditText offDutyHoursEdit;
    public EditText offDutyMinutesEdit;
    public EditText sleeperHoursEdit;
    public EditText sleeperMinutesEdit;
    public EditText drivingHoursEdit;
    public EditText drivingMinutesEdit;
    public EditText onDutyHoursEdit;
    public EditText onDutyMinutesEdit;

    /**
     * True after recreation from saved state; it sends populateFields down the restore branch and
     * makes the next resetFields only clear the flag instead of blanking the fields.
     */
    public Boolean restoring = false;
    /**
     * Raised for the length of populateFields so the watchers ignore text set by code.
     */
    public Boolean settingUp = false;

    /**
     * Watchers call this before reporting a change: it is true during population and also once the
     * activity's view model already says editing, so a change is reported at most once until
     * editing is reset.
     */
    public static Boolean isSettingUp(AdditionalHoursFrag frag)
    {
        return frag.settingUp || ((AdditionalHours) frag.getActivity()).viewModel.editing;
    }

    /**
     * On the first call after a restore this only consumes the restoring flag, so restored values
     * survive.
     */
    public final void resetFields()
    {
        if (restoring)
        {
            restoring = false;
        }
        else
        {
            //Set tags, then values to blank
            beginningOfShiftButton.setTag("");
            // Each tag is blanked before its text, so when the text becomes blank the watcher
            // finds it equal to the tag and reports nothing.
            endOfShiftButton.setTag("");
            offDutyHoursEdit.setTag("");
            offDutyMinutesEdit.setTag("");
            sleeperHoursEdit.setTag("");
            sleeperMinutesEdit.setTag("");
            drivingHoursEdit.setTag("");
            drivingMinutesEdit.setTag("");
            onDutyHoursEdit.setTag("");
            onDutyMinutesEdit.setTag("");
            beginningOfShiftButton.setText("");
            endOfShiftButton.setText("");
            offDutyHoursEdit.setText("");
            offDutyMinutesEdit.setText("");
            sleeperHoursEdit.setText("");
            sleeperMinutesEdit.setText("");
            drivingHoursEdit.setText("");
            drivingMinutesEdit.setText("");
            onDutyHoursEdit.setText("");
            onDutyMinutesEdit.setText("");

            //Reset flag
            ((AdditionalHours) getActivity()).setEditing(false);
        }
    }

    /**
     * Returns null when the button shows no time, otherwise the shown time placed on the event's
     * day.
     */
    public final Date getBeginningOfShift()
    {
        if (beginningOfShiftButton.getText().toString().length() == 0)
            return null;
        return parseShiftTime(beginningOfShiftButton.getText().toString());
    }

    /**
     * Builds a full date-time by formatting the event date with dateFormat, appending a space and
     * the time text, and parsing the result with dateTimeFormat.
     */
    public final Date parseShiftTime(String dateTime)
    {
        Date refDate = viewModel.additionalHours.getEventDateTime(); // event date
        String refDateString = DateFormats.dateFormat.format(refDate); //construct date string from event date
        try
        {
            return DateFormats.dateTimeFormat.parse(refDateString + " " + dateTime);
        }
        catch (ParseException e)
        {
            // A parse failure is logged and turned into null, so callers get null both for an
            // empty button and for unreadable text.
            FailableFunctions.logParseError(e, new StringBuilder(), ": ", e, "UnhandledCatch");
            return null;
        }
    }

    /**
     * Chooses between a fresh load and a restore according to whether saved state was passed in.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        AdditionalHours activity = (AdditionalHours) getActivity();

        if (savedInstanceState == null)
        {
            restoring = false;
            // With restoring false, any later populateFields call takes the full fill path from
            // the view model's event.
            activity.loadCurrentEvent(); //restore data
        }
        else
        {
            // The flag must be set before populateFields, which reads it to pick the restore
            // branch.
            restoring = true;
            populateFields();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.f_additionalhours, container, false);

        FragmentActivity host = getActivity();

        // ViewModelProvider keyed on the activity returns the activity-scoped instance, creating
        // it on first request.
        viewModel = new ViewModelProvider(host).get(LogEditViewModel.class);

        hoursTypeGroup = (RadioGroup) view.findViewById(R.id.radioAdditionalHoursGroup);
        RadioButton recordedButton = (RadioButton) view.findViewById(R.id.radioAdditionalHoursRecorded);
        RadioButton notRecordedButton = (RadioButton) view.findViewById(R.id.radioAdditionalHoursNotRecorded);
        offDutyRadioButton = (RadioButton) view.findViewById(R.id.radioAdditionalHoursOffDuty);
        beginningOfShiftRow = (TableRow) view.findViewById(R.id.trBeginningOfShift);
        endOfShiftRow = (TableRow) view.findViewById(R.id.trEndOfShift);
        offDutyTimeRow = (TableRow) view.findViewById(R.id.trOffDutyTime);
        sleeperTimeRow = (TableRow) view.findViewById(R.id.trSleeperTime);
        drivingTimeRow = (TableRow) view.findViewById(R.id.trDrivingTime);
        onDutyTimeRow = (TableRow) view.findViewById(R.id.trOnDutyTime);

        offDutyMinutesLabel = (TextView) view.findViewById(R.id.lblOffDutyMinutes);
        beginningOfShiftButton = (Button) view.findViewById(R.id.btnBeginningOfShift);
        endOfShiftButton = (Button) view.findViewById(R.id.btnEndOfShift);
        offDutyHoursEdit = (EditText) view.findViewById(R.id.editOffDutyHours);
        offDutyMinutesEdit = (EditText) view.findViewById(R.id.editOffDutyMinutes);
        sleeperHoursEdit = (EditText) view.findViewById(R.id.editSleeperHours);
        sleeperMinutesEdit = (EditText) view.findViewById(R.id.editSleeperMinutes);
        drivingHoursEdit = (EditText) view.findViewById(R.id.editDrivingHours);
        drivingMinutesEdit = (EditText) view.findViewById(R.id.editDrivingMinutes);
        onDutyHoursEdit = (EditText) view.findViewById(R.id.editOnDutyHours);
        onDutyMinutesEdit = (EditText) view.findViewById(R.id.editOnDutyMinutes);

        // All six time rows start out hidden.
        hideTimeRows();
        // Each shift button hands its clicks to a handler object built from this fragment and a
        // number.
        beginningOfShiftButton.setOnClickListener(new ViewClickHandler3(this, 3));
        endOfShiftButton.setOnClickListener(new ButtonClickListener(this, 4));
        // Changes of the selected hours type go to a listener that holds this fragment.
        hoursTypeGroup.setOnCheckedChangeListener(new AdditionalHoursCheckedListener(this));
        return view;
    }

    /**
     * Detaching here pairs with the attach in onResume, so each watcher is registered at most once
     * while the fragment is resumed.
     */
    @Override
    public final void onPause()
    {
        super.onPause();
        offDutyHoursEdit.removeTextChangedListener(offDutyHoursWatcher);
        offDutyMinutesEdit.removeTextChangedListener(offDutyMinutesWatcher);
        sleeperHoursEdit.removeTextChangedListener(sleeperHoursWatcher);
        sleeperMinutesEdit.removeTextChangedListener(sleeperMinutesWatcher);
        drivingHoursEdit.removeTextChangedListener(drivingHoursWatcher);
        drivingMinutesEdit.removeTextChangedListener(drivingMinutesWatcher);
        onDutyHoursEdit.removeTextChangedListener(onDutyHoursWatcher);
        onDutyMinutesEdit.removeTextChangedListener(onDutyMinutesWatcher);
    }

    /**
     * onActivityCreated runs before onResume, so text it sets reaches no watcher.
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        offDutyHoursEdit.addTextChangedListener(offDutyHoursWatcher);
        offDutyMinutesEdit.addTextChangedListener(offDutyMinutesWatcher);
        sleeperHoursEdit.addTextChangedListener(sleeperHoursWatcher);
        sleeperMinutesEdit.addTextChangedListener(sleeperMinutesWatcher);
        drivingHoursEdit.addTextChangedListener(drivingHoursWatcher);
        drivingMinutesEdit.addTextChangedListener(drivingMinutesWatcher);
        onDutyHoursEdit.addTextChangedListener(onDutyHoursWatcher);
        onDutyMinutesEdit.addTextChangedListener(onDutyMinutesWatcher);
    }

    /**
     * Maps 0 to an empty string and any other value to its digits, e.g. 7 gives "7", so zero
     * totals show as empty boxes.
     */
    public final String formatNonZero(int i)
    {
        if (i == 0)
            return "";
        return String.valueOf(i);
    }

    /**
     * Same rule as getBeginningOfShift, for the end-of-shift button.
     */
    public final Date getEndOfShift()
    {
        if (endOfShiftButton.getText().toString().length() == 0)
            return null;

        return parseShiftTime(endOfShiftButton.getText().toString());
    }

    /**
     * An empty box counts as 0, e.g. "" gives 0 and "12" gives 12; other text that is not a whole
     * number makes Integer.parseInt throw NumberFormatException.
     */
    public final int parseIntOrZero(EditText edit)
    {
        String text = edit.getText().toString();
        if (text.isEmpty())
            text = "0";
        return Integer.parseInt(text);
    }

    /**
     * Sets all six rows to GONE, so they take no space in the layout.
     */
    public final void hideTimeRows()
    {
        beginningOfShiftRow.setVisibility(View.GONE);
        endOfShiftRow.setVisibility(View.GONE);
        offDutyTimeRow.setVisibility(View.GONE);
        onDutyTimeRow.setVisibility(View.GONE);
        sleeperTimeRow.setVisibility(View.GONE);
        drivingTimeRow.setVisibility(View.GONE);
    }

    public final void populateFields()
    {
        settingUp = true; // so the text watchers don't flag changes while the views are set

        // get currently selected date
        offDutyRadioButton.setText(String.format(getString(R.string.additionalhours_off_duty), DateFormats.dayFormat.format(viewModel.additionalHours.getEventDateTime())));

        // Restore data from saved events (Screen Rotation)
        if(restoring)
        {
            // A restore refills only the two shift buttons, from texts kept in the view model,
            // with tag and text set to the same value as on a fresh fill.
            beginningOfShiftButton.setTag(viewModel.beginningOfShiftText);
            beginningOfShiftButton.setText(viewModel.beginningOfShiftText);
            endOfShiftButton.setTag(viewModel.endOfShiftText);
            endOfShiftButton.setText(viewModel.endOfShiftText);

            // Restoring stays true while the activity still holds saved state and is cleared
            // otherwise.
            if (((AdditionalHours) getActivity()).savedState == null)
            {
                restoring = false; //stop looping back to populateFields();
            }
            return;
        }
        else
        {
            // Restoring is false here, so this blanks every field and tag and resets the
            // activity's editing flag.
            resetFields();

            EmployeeLogEldEventAdditionalHours additionalHours = viewModel.additionalHours;
            // A primary key of -1 gets no type selection and all time rows hidden.
            if(viewModel.additionalHours.getPrimaryKey() == -1L)
            {
                hoursTypeGroup.clearCheck();
                hideTimeRows();
            }
            else
            {
                // Types 0, 1 and 2 check the off-duty, recorded and not-recorded buttons; any
                // other value checks nothing.
                switch (additionalHours.getAdditionalHoursType())
                {
                    case 0:
                        hoursTypeGroup.check(R.id.radioAdditionalHoursOffDuty);
                        break;

                    case 1:
                        hoursTypeGroup.check(R.id.radioAdditionalHoursRecorded);
                        break;

                    case 2:
                        hoursTypeGroup.check(R.id.radioAdditionalHoursNotRecorded);
                        break;
                }
            }

            // A missing shift time shows as an empty button rather than a formatted time.
            String beginTimeString = (additionalHours.getBeginningWorkShiftDateTime()==null) ? "" : DateFormats.timeFormat.format(additionalHours.getBeginningWorkShiftDateTime());
            String endTimeString = (additionalHours.getEndingWorkShiftDateTime() == null) ? "" : DateFormats.timeFormat.format(additionalHours.getEndingWorkShiftDateTime());
            // Decimal hours are split into whole hours and rounded minutes, e.g. 7.75 gives 7 and
            // round(0.75 × 60) = 45; rounding absorbs float error, so 2.1 gives 6 minutes, and a
            // fraction of 0.995 or more rounds to 60.
            int offDutyHours = additionalHours.getOffDutyHours().intValue();
            int offDutyMins = (int) Math.round((additionalHours.getOffDutyHours().doubleValue() - offDutyHours) * 60);
            int sleepingHours = additionalHours.getSleeperHours().intValue();
            int sleepingMins = (int) Math.round((additionalHours.getSleeperHours().doubleValue() - sleepingHours) * 60);
            int drivingHours = additionalHours.getDrivingHours().intValue();
            int drivingMins = (int) Math.round((additionalHours.getDrivingHours().doubleValue() - drivingHours) * 60);
            int onDutyHours = additionalHours.getOnDutyHours().intValue();
            int onDutyMins = (int) Math.round((additionalHours.getOnDutyHours().doubleValue() - onDutyHours) * 60);

            //Set tags for data verification
            beginningOfShiftButton.setTag(beginTimeString);
            endOfShiftButton.setTag(endTimeString);
            // Tags get the very strings the boxes are about to show, so a watcher comparing text
            // with tag sees these values as unchanged.
            offDutyHoursEdit.setTag(formatNonZero(offDutyHours));
            offDutyMinutesEdit.setTag(formatNonZero(offDutyMins));
            sleeperHoursEdit.setTag(formatNonZero(sleepingHours));
            sleeperMinutesEdit.setTag(formatNonZero(sleepingMins));
            drivingHoursEdit.setTag(formatNonZero(drivingHours));
            drivingMinutesEdit.setTag(formatNonZero(drivingMins));
            onDutyHoursEdit.setTag(formatNonZero(onDutyHours));
            onDutyMinutesEdit.setTag(formatNonZero(onDutyMins));

            //Populate fields
            beginningOfShiftButton.setText(beginTimeString);
            endOfShiftButton.setText(endTimeString);

            // These setText calls may reach attached watchers, which settingUp keeps from
            // reporting a change.
            offDutyHoursEdit.setText(formatNonZero(offDutyHours));
            offDutyMinutesEdit.setText(formatNonZero(offDutyMins));

            sleeperHoursEdit.setText(formatNonZero(sleepingHours));
            sleeperMinutesEdit.setText(formatNonZero(sleepingMins));

            drivingHoursEdit.setText(formatNonZero(drivingHours));
            drivingMinutesEdit.setText(formatNonZero(drivingMins));

            onDutyHoursEdit.setText(formatNonZero(onDutyHours));
            onDutyMinutesEdit.setText(formatNonZero(onDutyMins));

            // For a stored off-duty event the hours box is forced to 24 whatever the stored total;
            // with no event comment the activity is also marked as editing.
            if (viewModel.additionalHours.getPrimaryKey() != -1L && additionalHours.getAdditionalHoursType() == 0)
            {
                offDutyHoursEdit.setText("24");
                if(viewModel.additionalHours.getEventComment() == null)
                    notifyChanged();
            }

        }

        settingUp = false; // balance population of data so that listeners fire
    }

    /**
     * True only for 0, 15, 30 and 45, e.g. 20 gives false.
     */
    public final Boolean isQuarterHour(int value)
    {
        return (value == 0 || value == 15 || value == 30 || value == 45);
    }

    /**
     * Reports a change only when population is not under way, editing is not already set, and the
     * new text differs from the tag, e.g. tag "" and typed "3"; it needs the tag set beforehand,
     * since a null tag would throw on equals.
     */
    public final TextWatcher offDutyHoursWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(!isSettingUp(AdditionalHoursFrag.this)
                    && !offDutyHoursEdit.getTag().equals(s.toString()))
                notifyChanged();
        }
    };

    /**
     * Same rule as offDutyHoursWatcher, for the off-duty minutes box.
     */
    public final TextWatcher offDutyMinutesWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(!isSettingUp(AdditionalHoursFrag.this)
                    && !offDutyMinutesEdit.getTag().equals(s.toString()))
                notifyChanged();
        }
    };

    /**
     * Same rule, for the sleeper hours box.
     */
    public final TextWatcher sleeperHoursWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(!isSettingUp(AdditionalHoursFrag.this)
                    && !sleeperHoursEdit.getTag().equals(s.toString()))
                notifyChanged();
        }
    };

    /**
     * Same rule, for the sleeper minutes box.
     */
    public final TextWatcher sleeperMinutesWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(!isSettingUp(AdditionalHoursFrag.this)
                    && !sleeperMinutesEdit.getTag().equals(s.toString()))
                notifyChanged();
        }
    };

    /**
     * Same rule, for the driving hours box.
     */
    public final TextWatcher drivingHoursWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(!isSettingUp(AdditionalHoursFrag.this)
                    && !drivingHoursEdit.getTag().equals(s.toString()))
                notifyChanged();
        }
    };

    /**
     * Same rule, for the driving minutes box.
     */
    public final TextWatcher drivingMinutesWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(!isSettingUp(AdditionalHoursFrag.this)
                    && !drivingMinutesEdit.getTag().equals(s.toString()))
                notifyChanged();
        }
    };

    /**
     * Same rule, for the on-duty hours box.
     */
    public final TextWatcher onDutyHoursWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(!isSettingUp(AdditionalHoursFrag.this)
                    && !onDutyHoursEdit.getTag().equals(s.toString()))
                notifyChanged();
        }
    };

    /**
     * Same rule, for the on-duty minutes box.
     */
    public final TextWatcher onDutyMinutesWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(!isSettingUp(AdditionalHoursFrag.this)
                    && !onDutyMinutesEdit.getTag().equals(s.toString()))
                notifyChanged();
        }
    };

    /**
     * Marks the host activity as editing; within this fragment only resetFields sets it back to
     * false.
     */
    public final void notifyChanged()
    {
        ((AdditionalHours)getActivity()).setEditing(true);
    }

    /** A shift time button was tapped: its time picker opens. */
    public final void onShiftButtonClick(Button shiftButton) {
        showTimePicker(shiftButton);
    }

    /**
     * Passes the button on to onShiftButtonClick unchanged.
     */
    public final void handleButtonClick(Button shiftButton) {
        onShiftButtonClick(shiftButton);
    }
}
