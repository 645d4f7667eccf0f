/*
 * Edits one additional-hours record held in an activity-scoped EventEditViewModel. It covers the
 * shift begin and end times shown on two buttons, hours and minutes for off duty, sleeper, driving
 * and on duty, and a free-text annotation. On first creation, loading is handed to the activity's
 * loadAdditionalHours; after recreation, populateFields runs directly on its short restore path.
 * populateFields writes values into the views and keeps the same text in each view's tag as a
 * baseline. Watchers, attached in onResume and detached in onPause, compare new text with that
 * baseline and call onFieldChanged. showResult and clearResult show or hide the outcome panel and
 * mirror the outcome into the view model's remarks and isSaved.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.EventEditViewModel;

import com.milafen.kmb.AdditionalHoursEdit;
import com.milafen.kmb.FailableFunctions;
import com.milafen.kmb.DispatchRunnable3;
import com.milafen.kmb.ViewClickHandler2;
import com.milafen.kmb.ViewClickHandler4;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbui.R;

import java.text.ParseException;
import java.util.Date;

public class AdditionalHoursEditFrag extends BaseFragment {
    /**
     * Panel holding the success or error message; showResult makes it visible and clearResult
     * hides it.
     */
    public LinearLayout hudLayout;

    public TextView logDateText;
    public TextView successText;
    public TextView errorText;

    public TableRow drivingRow;
    public TableRow sleeperRow;

    public Button beginTimeButton;
    public Button endTimeButton;

    public EditText offDutyHoursEdit;
    public EditText offDutyMinutesEdit;
    public EditText sleeperHoursEdit;
    public EditText sleeperMinutesEdit;
    public EditText drivingHoursEdit;
    public EditText drivingMinutesEdit;
    public EditText onDutyHoursEdit;
    public EditText onDutyMinutesEdit;

    public EditText annotationEdit;

    /**
     * True only while populateFields writes the views. isEditable then returns true, so the
     * watchers ignore those programmatic changes.
     */
    public Boolean dataLoaded = false;
    /**
     * Set in onActivityCreated when saved state exists. It tells populateFields to take its short
     * restore path, which clears the flag again.
     */
    public Boolean restoring = false;

    public EventEditViewModel viewModel;

    /**
     * Returns true during populateFields regardless of the activity, and otherwise returns the
     * host activity's own view model flag. The host must be an AdditionalHoursEdit. Watchers
     * report a change only when this returns false.
     */
    public static Boolean isEditable(AdditionalHoursEditFrag fragment){
        if (fragment.dataLoaded)
            return true;
        else
            return ((AdditionalHoursEdit) fragment.getActivity()).viewModel.isEditable;
    }

    /**
     * Runs after onCreateView, so every view field is already bound when populateFields is called
     * on the restore path.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AdditionalHoursEdit activity = (AdditionalHoursEdit) getActivity();
        if (savedInstanceState == null) {
            restoring = false;
            activity.loadAdditionalHours();
        }
        else {
            restoring = true;
            populateFields();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.f_additionalhoursedit, viewGroup, false);

        FragmentActivity fa = getActivity();
        // Scoped to the activity, so this fragment shares the instance with its host, and it
        // survives configuration changes. This lets the restore path read startTime and endTime
        // back from it.
        viewModel = new ViewModelProvider(fa).get(EventEditViewModel.class);

        logDateText = (TextView) view.findViewById(R.id.lblLogDate);
        sleeperRow = (TableRow) view.findViewById(R.id.trSleeperTime);
        drivingRow = (TableRow) view.findViewById(R.id.trDrivingTime);

        beginTimeButton = (Button) view.findViewById(R.id.btnBeginningOfShift);
        endTimeButton = (Button) view.findViewById(R.id.btnEndOfShift);

        offDutyHoursEdit = (EditText) view.findViewById(R.id.editOffDutyHours);
        offDutyMinutesEdit = (EditText) view.findViewById(R.id.editOffDutyMinutes);
        sleeperHoursEdit = (EditText) view.findViewById(R.id.editSleeperHours);
        sleeperMinutesEdit = (EditText) view.findViewById(R.id.editSleeperMinutes);
        drivingHoursEdit = (EditText) view.findViewById(R.id.editDrivingHours);
        drivingMinutesEdit = (EditText) view.findViewById(R.id.editDrivingMinutes);
        onDutyHoursEdit = (EditText) view.findViewById(R.id.editOnDutyHours);
        onDutyMinutesEdit = (EditText) view.findViewById(R.id.editOnDutyMinutes);

        annotationEdit = (EditText) view.findViewById(R.id.editDriversAnnotation);

        hudLayout = (LinearLayout) view.findViewById(R.id.linearHUD);
        errorText = (TextView) view.findViewById(R.id.txtError);
        successText = (TextView)view.findViewById(R.id.txtSuccess);

        beginTimeButton.setOnClickListener(new ViewClickHandler4(this, 3));
        endTimeButton.setOnClickListener(new ViewClickHandler2(this, 3));

        return view;
    }

    /**
     * Detaching here and re-attaching in onResume keeps each watcher attached at most once. Both
     * methods must name the same nine watchers.
     */
    @Override
    public void onPause(){
        super.onPause();

        offDutyHoursEdit.removeTextChangedListener(offDutyHoursWatcher);
        offDutyMinutesEdit.removeTextChangedListener(offDutyMinutesWatcher);

        sleeperHoursEdit.removeTextChangedListener(sleeperHoursWatcher);
        sleeperMinutesEdit.removeTextChangedListener(sleeperMinutesWatcher);

        drivingHoursEdit.removeTextChangedListener(drivingHoursWatcher);
        drivingMinutesEdit.removeTextChangedListener(drivingMinutesWatcher);

        onDutyHoursEdit.removeTextChangedListener(onDutyHoursWatcher);
        onDutyMinutesEdit.removeTextChangedListener(onDutyMinutesWatcher);

        annotationEdit.removeTextChangedListener(annotationWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();

        offDutyHoursEdit.addTextChangedListener(offDutyHoursWatcher);
        offDutyMinutesEdit.addTextChangedListener(offDutyMinutesWatcher);

        sleeperHoursEdit.addTextChangedListener(sleeperHoursWatcher);
        sleeperMinutesEdit.addTextChangedListener(sleeperMinutesWatcher);

        drivingHoursEdit.addTextChangedListener(drivingHoursWatcher);
        drivingMinutesEdit.addTextChangedListener(drivingMinutesWatcher);

        onDutyHoursEdit.addTextChangedListener(onDutyHoursWatcher);
        onDutyMinutesEdit.addTextChangedListener(onDutyMinutesWatcher);

        annotationEdit.addTextChangedListener(annotationWatcher);
    }

    /**
     * True for the four quarter marks only. For example, 30 gives true, while 20 and 60 give
     * false.
     */
    public final Boolean isQuarterHour(int minutes) {
        return (minutes == 0 || minutes == 15 || minutes == 30 || minutes == 45);
    }

    /**
     * Empty button text means no time was set and yields null; otherwise the text is joined with
     * the record's date by parseTime. getEndTime does the same for the end button.
     */
    public final Date getBeginTime() {
        if (beginTimeButton.getText().toString().length() == 0)
            return null;
        else
            return parseTime(beginTimeButton.getText().toString());
    }

    public final Date getEndTime() {
        if (endTimeButton.getText().toString().length() == 0)
            return null;
        else
            return parseTime(endTimeButton.getText().toString());
    }

    /**
     * Builds a full date-time from the date of viewModel.endHours, a space and the time text, then
     * parses it with dateTimeFormat. dateFormat and timeFormat output must combine into text that
     * dateTimeFormat accepts. On failure the error is logged and null is returned, the same result
     * as an empty button.
     */
    public final Date parseTime(String timeText) {
        String logDate = DateFormats.dateFormat.format(viewModel.endHours.getEventDateTime());
        try {
            return DateFormats.dateTimeFormat.parse(logDate + " " + timeText);
        } catch (ParseException pe) {
            FailableFunctions.logParseError(pe, new StringBuilder(), ": ", pe, "UnhandledCatch");
            return null;
        }
    }

    /**
     * Reports a change only when isEditable is false and the new text differs from the baseline
     * kept in the tag. The tag must already be a String when text changes reach this watcher, as
     * populateFields ensures. The eight watchers below apply the same rule to their own fields.
     */
    public final TextWatcher offDutyHoursWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isEditable(AdditionalHoursEditFrag.this) &&
                    !((String) offDutyHoursEdit.getTag()).equals(s.toString())) {
                onFieldChanged();
            }
        }
    };

    public final TextWatcher offDutyMinutesWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isEditable(AdditionalHoursEditFrag.this) &&
                    !((String) offDutyMinutesEdit.getTag()).equals(s.toString())) {
                onFieldChanged();
            }
        }
    };

    public final TextWatcher sleeperHoursWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isEditable(AdditionalHoursEditFrag.this) &&
                    !((String) sleeperHoursEdit.getTag()).equals(s.toString())) {
                onFieldChanged();
            }
        }
    };

    public final TextWatcher sleeperMinutesWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isEditable(AdditionalHoursEditFrag.this) &&
                    !((String) sleeperMinutesEdit.getTag()).equals(s.toString())) {
                onFieldChanged();
            }
        }
    };

    public final TextWatcher drivingHoursWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isEditable(AdditionalHoursEditFrag.this) &&
                    !((String) drivingHoursEdit.getTag()).equals(s.toString())) {
                onFieldChanged();
            }
        }
    };

    public final TextWatcher drivingMinutesWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isEditable(AdditionalHoursEditFrag.this) &&
                    !((String) drivingMinutesEdit.getTag()).equals(s.toString())) {
                onFieldChanged();
            }
        }
    };

    public final TextWatcher onDutyHoursWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isEditable(AdditionalHoursEditFrag.this) &&
                !((String) onDutyHoursEdit.getTag()).equals(s.toString())) {
                onFieldChanged();
            }
        }
    };

    public final TextWatcher onDutyMinutesWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isEditable(AdditionalHoursEditFrag.this) &&
                    !((String) onDutyMinutesEdit.getTag()).equals(s.toString())) {
                onFieldChanged();
            }
        }
    };

    /**
     * The annotation baseline is the record's comment, or "" when it had none. Typing into such a
     * field and then clearing it again therefore ends equal to the baseline.
     */
    public final TextWatcher annotationWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isEditable(AdditionalHoursEditFrag.this) &&
                    !((String) annotationEdit.getTag()).equals(s.toString())) {
                onFieldChanged();
            }
        }
    };

    /**
     * Zero shows as an empty field rather than "0". For example, 0 gives "" and 7 gives "7".
     */
    public final String formatValue(int value) {
        return value == 0 ? "" : String.valueOf(value);
    }

    /**
     * Reverses formatValue for input: an empty field reads as 0, so "" gives 0 and "12" gives 12.
     * Any other non-numeric text makes parseInt throw NumberFormatException.
     */
    public final int parseIntText(EditText textView) {
        String s = textView.getText().toString();
        return Integer.parseInt(s.isEmpty() ? "0" : s);
    }

    /**
     * Hides the outcome panel and both messages, then resets the outcome kept in the view model to
     * empty remarks and not saved.
     */
    public final void clearResult() {
        hudLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);
        viewModel.remarks = "";
        viewModel.isSaved = false;
    }

    public final void onFieldChanged() {
        // Mark the activity as being in edit mode
        ((AdditionalHoursEdit)getActivity()).setInEditMode(true);
        // runOnUiThread runs the runnable at once when called on the UI thread, where text
        // watchers fire, and otherwise posts it to that thread.
        getActivity().runOnUiThread(new DispatchRunnable3(this, 1));
    }

    /**
     * An empty string means success; any other text is shown as HTML error markup. Either way the
     * view model records isSaved as true and keeps the text in remarks, empty on success. error
     * must not be null, since its length is read.
     */
    public final void showResult(String error) {
        if (error.length() == 0) {
            errorText.setVisibility(View.GONE);
            successText.setText(getString(R.string.additionalhours_editsuccess));
            successText.setVisibility(View.VISIBLE);
        }
        else {
            successText.setVisibility(View.GONE);
            errorText.setText(Html.fromHtml(error));
            errorText.setVisibility(View.VISIBLE);
        }
        hudLayout.setVisibility(View.VISIBLE);
        ((AdditionalHoursEdit)getActivity()).hideKeyboard();
        viewModel.remarks = error;
        viewModel.isSaved = true;
    }

    /**
     * dataLoaded is set first, so every setText below is ignored by the watchers through
     * isEditable.
     */
    public final void populateFields() {
        dataLoaded = true;

        // After recreation only the date label and shift times are rewritten from the view model.
        // The edit fields keep their text, with empty tags, and the edit-mode flag is left as it is.
        if (restoring) {
            String dateValue = getString(R.string.lbllogdateformat, DateFormats.logDateFormat.format(viewModel.endHours.getEventDateTime()));
            logDateText.setText(Html.fromHtml(dateValue));

            // Restore screen
            beginTimeButton.setTag(viewModel.startTime);
            beginTimeButton.setText(viewModel.startTime);
            endTimeButton.setTag(viewModel.endTime);
            endTimeButton.setText(viewModel.endTime);

            // Both flags are cleared before returning, so a later call runs the full load path and
            // the watchers report changes again.
            restoring = false;
            offDutyHoursEdit.setTag("");
            offDutyMinutesEdit.setTag("");
            sleeperHoursEdit.setTag("");
            sleeperMinutesEdit.setTag("");
            drivingHoursEdit.setTag("");
            drivingMinutesEdit.setTag("");
            onDutyHoursEdit.setTag("");
            onDutyMinutesEdit.setTag("");
            annotationEdit.setTag("");
            dataLoaded = false;
            return;
        }

        // The full load path needs viewModel.endHours to be set already; its date, shift times,
        // hours and comment are read below.
        final EmployeeLogEldEventAdditionalHours endEvent = viewModel.endHours;

        // Every baseline and text is blanked first, so nothing from a previously shown record
        // remains in a field.
        beginTimeButton.setTag("");
        endTimeButton.setTag("");
        offDutyHoursEdit.setTag("");
        offDutyMinutesEdit.setTag("");
        sleeperHoursEdit.setTag("");
        sleeperMinutesEdit.setTag("");
        drivingHoursEdit.setTag("");
        drivingMinutesEdit.setTag("");
        onDutyHoursEdit.setTag("");
        onDutyMinutesEdit.setTag("");

        beginTimeButton.setText("");
        endTimeButton.setText("");
        offDutyHoursEdit.setText("");
        offDutyMinutesEdit.setText("");
        sleeperHoursEdit.setText("");
        sleeperMinutesEdit.setText("");
        drivingHoursEdit.setText("");
        drivingMinutesEdit.setText("");
        onDutyHoursEdit.setText("");
        onDutyMinutesEdit.setText("");

        AdditionalHoursEdit activity = (AdditionalHoursEdit)getActivity();
        // Leaves edit mode, because the fields are about to match the stored record again.
        activity.setInEditMode(false);

        // Sleeper and driving rows are shown only when the type is 1. Their fields are still
        // filled below while hidden.
        if (viewModel.endHours.getAdditionalHoursType().intValue() == 1) {
            sleeperRow.setVisibility(View.VISIBLE);
            drivingRow.setVisibility(View.VISIBLE);
        } else {
            sleeperRow.setVisibility(View.GONE);
            drivingRow.setVisibility(View.GONE);
        }

        String dateValue = getString(R.string.lbllogdateformat, DateFormats.logDateFormat.format(endEvent.getEventDateTime()));
        logDateText.setText(Html.fromHtml(dateValue));

        // A missing shift time becomes an empty string, which getBeginTime and getEndTime later
        // read back as null.
        String beginTime = endEvent.getBeginningWorkShiftDateTime() == null ? ""
                : DateFormats.timeFormat.format(endEvent.getBeginningWorkShiftDateTime());
        String endTime = endEvent.getEndingWorkShiftDateTime() == null ? ""
                : DateFormats.timeFormat.format(endEvent.getEndingWorkShiftDateTime());

        // Decimal hours are split into whole hours and rounded minutes. For example, 7.75 gives 7
        // and round(45.0) = 45, while 7.999 gives 7 and round(59.94) = 60, which shows as 60
        // minutes rather than carrying into the hours. Each hours getter must return non-null,
        // because intValue is called on the result.
        Double offDutyTime = endEvent.getOffDutyHours();
        int offDutyHours = offDutyTime.intValue();
        int offDutyMinutes = (int) Math.round((offDutyTime - offDutyHours) * 60);

        Double sleeperTime = endEvent.getSleeperHours();
        int sleeperHours = sleeperTime.intValue();
        int sleeperMinutes = (int) Math.round((sleeperTime - sleeperHours) * 60);

        Double drivingTime = endEvent.getDrivingHours();
        int drivingHours = drivingTime.intValue();
        int drivingMinutes = (int) Math.round((drivingTime - drivingHours) * 60);

        Double onDutyTime = endEvent.getOnDutyHours();
        int onDutyHours = onDutyTime.intValue();
        int onDutyMinutes = (int) Math.round((onDutyTime - onDutyHours) * 60);

        // Tags are set before texts and from the same formatted values, so each field starts equal
        // to its baseline and only a later edit differs from it.
        beginTimeButton.setTag(beginTime);
        endTimeButton.setTag(endTime);
        offDutyHoursEdit.setTag(formatValue(offDutyHours));
        offDutyMinutesEdit.setTag(formatValue(offDutyMinutes));
        sleeperHoursEdit.setTag(formatValue(sleeperHours));
        sleeperMinutesEdit.setTag(formatValue(sleeperMinutes));
        drivingHoursEdit.setTag(formatValue(drivingHours));
        drivingMinutesEdit.setTag(formatValue(drivingMinutes));
        onDutyHoursEdit.setTag(formatValue(onDutyHours));
        onDutyMinutesEdit.setTag(formatValue(onDutyMinutes));

        beginTimeButton.setText(beginTime);
        endTimeButton.setText(endTime);
        offDutyHoursEdit.setText(formatValue(offDutyHours));
        offDutyMinutesEdit.setText(formatValue(offDutyMinutes));
        sleeperHoursEdit.setText(formatValue(sleeperHours));
        sleeperMinutesEdit.setText(formatValue(sleeperMinutes));
        drivingHoursEdit.setText(formatValue(drivingHours));
        drivingMinutesEdit.setText(formatValue(drivingMinutes));
        onDutyHoursEdit.setText(formatValue(onDutyHours));
        onDutyMinutesEdit.setText(formatValue(onDutyMinutes));

        // A null comment becomes "" as the baseline, and setText with null also shows an empty
        // field, so the two start equal.
        String annotation = endEvent.getEventComment() != null ? endEvent.getEventComment() : "";
        annotationEdit.setTag(annotation);
        annotationEdit.setText(endEvent.getEventComment());

        // Turns change reporting back on now that the views hold the record.
        dataLoaded = false;
    }
}
