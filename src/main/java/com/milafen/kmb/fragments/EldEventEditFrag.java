/*
 * Holds the form for editing one ELD event and turns it back into event fields. bind and
 * onCreateView can run in either order: each stores its own part, and whichever comes second calls
 * fill to put the event's status, times and location into the views. getStartDate and getEndDate
 * read the typed times as times of day on the day of the event given to bind. applyEdit writes the
 * status, start, location, annotation and, for driving, the distance into a destination event, and
 * returns it together with the end time. viewModel keeps the span and location that the form
 * started from.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.viewmodel.EmployeeLogViewModel;
import events.EventType;

import com.milafen.kmb.ClickDispatcher2;
import com.milafen.kmb.MultiActionViewClickListener;
import com.milafen.kmb.ViewClickHandler4;
import com.milafen.kmb.adapters.SpinnerItem;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

/**
 * The form of one ELD event edit: status, start and end time, location, distance and the driver's
 * annotation. The host (EldEventEdit) validates and saves it through ClickDispatcher2.
 */
public class EldEventEditFrag extends BaseFragment {
    public static final int DEFAULT_VALUE = 0;
    public static final int INIT_FLAG = 0;

    /** Duty status code 3 of a duty status change is driving. */
    private static final int DRIVING_CODE = 3;

    public static final class Views {
        public Spinner statusSpinner;
        public EditText startTimeInput;
        public EditText endTimeInput;
        public EditText locationInput;
        public EditText distanceInput;
        public EditText driversInput;
        public EditText textInput;
        public CheckBox unclaimCheckbox;
    }

    /**
     * Null until onCreateView; bind checks it to decide whether it can fill the form right away.
     */
    public Views binding;
    public EmployeeLogViewModel viewModel = new EmployeeLogViewModel();
    /**
     * The event from bind; parseOnDay takes its day from it, and applyEdit copies its rule set and
     * log key.
     */
    private EmployeeLogEldEvent original;
    private List<SpinnerItem> statuses;
    /**
     * When true, fill disables the status, time, location and distance inputs, and applyEdit sets
     * no distance.
     */
    private boolean readOnly;

    public static boolean isDrivingStatus(EventType type, int code) {
        // Example: a duty status change with code 3 counts as driving; code 3 under any other
        // event type does not.
        return type == EventType.DutyStatusChange && code == DRIVING_CODE;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_eldeventedit, container, false);
        binding = new Views();
        binding.statusSpinner = root.findViewById(R.id.cboEventStatus);
        binding.startTimeInput = root.findViewById(R.id.txtEventStartTime);
        binding.endTimeInput = root.findViewById(R.id.txtEventEndTime);
        binding.locationInput = root.findViewById(R.id.txtEventLocation);
        binding.distanceInput = root.findViewById(R.id.txtEventDistance);
        binding.driversInput = root.findViewById(R.id.txtEventAnnotation);
        binding.textInput = root.findViewById(R.id.txtEventComment);
        binding.unclaimCheckbox = root.findViewById(R.id.chkEventUnclaim);
        ((Button) root.findViewById(R.id.btnSave)).setOnClickListener(new ClickDispatcher2(this, 3));
        ((Button) root.findViewById(R.id.btnCancel)).setOnClickListener(new MultiActionViewClickListener(this, 7));
        ((Button) root.findViewById(R.id.btnEventReassign)).setOnClickListener(new ViewClickHandler4(this, 8));
        // Fills only if bind has already run; otherwise bind fills the form when it is called.
        if (original != null) {
            fill();
        }
        return root;
    }

    /**
     * Shows an event (end null for an open one); the statuses fill the status spinner. A new event
     * (key -1) has no stored span: its times are typed, not widened from one.
     */
    public void bind(EmployeeLogEldEvent event, Date end, List<SpinnerItem> statusItems, boolean readOnlyForm) {
        original = event;
        statuses = statusItems;
        readOnly = readOnlyForm;
        // The event's own primary key is what goes into logKey.
        viewModel.logKey = event.getPrimaryKey();
        // A new event (key -1) gets no start or end, so fill shows empty time boxes and parseOnDay
        // has no stored time to keep.
        viewModel.startDate = event.getPrimaryKey() == -1L ? null : event.getEventDateTime();
        viewModel.endDate = event.getPrimaryKey() == -1L ? null : end;
        viewModel.location = event.getDriversLocationDescription();
        if (binding != null) {
            fill();
        }
    }

    private void fill() {
        // Both the closed view and the drop-down view show each item's primary text instead of
        // ArrayAdapter's default label.
        binding.statusSpinner.setAdapter(new ArrayAdapter<SpinnerItem>(getActivity(), android.R.layout.simple_spinner_item, statuses) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView label = (TextView) super.getView(position, convertView, parent);
                label.setText(getItem(position).primary);
                return label;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView label = (TextView) super.getDropDownView(position, convertView, parent);
                label.setText(getItem(position).primary);
                return label;
            }
        });
        // Selects the status that matches the event's type and code; if several match, the last
        // one wins, and if none does, the spinner stays at its first item.
        for (int i = 0; i < statuses.size(); i++) {
            if (statuses.get(i).type == original.getEventType() && statuses.get(i).code == original.getEventCode()) {
                binding.statusSpinner.setSelection(i);
            }
        }
        binding.startTimeInput.setText(viewModel.startDate == null ? "" : DateFormats.TIME_FORMAT.format(viewModel.startDate));
        binding.endTimeInput.setText(viewModel.endDate == null ? "" : DateFormats.TIME_FORMAT.format(viewModel.endDate));
        binding.locationInput.setText(viewModel.location == null ? "" : viewModel.location);
        // The annotation, comment and unclaim views stay enabled whatever readOnly is.
        boolean enabled = !readOnly;
        binding.statusSpinner.setEnabled(enabled);
        binding.startTimeInput.setEnabled(enabled);
        binding.endTimeInput.setEnabled(enabled);
        binding.locationInput.setEnabled(enabled);
        binding.distanceInput.setEnabled(enabled);
    }

    public Date getStartDate() {
        return parseOnDay(binding.startTimeInput.getText().toString(), viewModel.startDate);
    }

    public Date getEndDate() {
        return parseOnDay(binding.endTimeInput.getText().toString(), viewModel.endDate);
    }

    /**
     * A time of day typed in the form, on the day of the event being edited; null when blank or
     * unreadable. The time shown, left as it is, stays the stored one (with its seconds).
     */
    private Date parseOnDay(String text, Date shown) {
        if (TextUtils.isEmpty(text.trim()) || original == null) {
            return null;
        }
        // Unchanged text gives back the stored Date itself, seconds and milliseconds included; any
        // other text is parsed below with the seconds set to zero.
        if (shown != null && text.trim().equals(DateFormats.TIME_FORMAT.format(shown))) {
            return shown;
        }
        try {
            // Both calendars use DateFormats.timeZone, so the parsed hour and minute land on the
            // event's day as seen in that zone.
            Calendar time = Calendar.getInstance(DateFormats.timeZone);
            time.setTime(DateFormats.TIME_FORMAT.parse(text.trim()));
            Calendar day = Calendar.getInstance(DateFormats.timeZone);
            // The day always comes from the bound event, for the end time as well as the start;
            // for example, a time that parses as 17:30 gives that same day at 17:30:00.000.
            day.setTime(original.getEventDateTime());
            day.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            day.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            return day.getTime();
        } catch (ParseException e) {
            // Text that the format cannot read counts as no time, the same as blank text.
            return null;
        }
    }

    /** Copies the form into the event; gives back the event and the edited end time. */
    public Pair<EmployeeLogEldEvent, Date> applyEdit(EmployeeLogEldEvent dest) {
        // Needs a selected spinner item; its type and code become the event's status.
        SpinnerItem item = (SpinnerItem) binding.statusSpinner.getSelectedItem();
        dest.setEventType(item.type);
        dest.setEventCode(item.code);
        // Null when the start box is blank or unreadable, in which case the event gets a null
        // time.
        dest.setEventDateTime(getStartDate());
        dest.setDriversLocationDescription(binding.locationInput.getText().toString().trim());
        // driversInput is the annotation box; its trimmed text becomes the event comment.
        dest.setEventComment(binding.driversInput.getText().toString().trim());
        // The rule set and log key come from the bound event, so the destination event stays in
        // the same log.
        if (original != null) {
            dest.setRuleSet(original.getRuleSet());
            dest.setLogKey(original.getLogKey());
        }
        // The distance is written only for driving in an editable form; there the box must hold a
        // number, since Float.valueOf throws NumberFormatException on blank or non-numeric text.
        if (isDrivingStatus(item.type, item.code) && !readOnly) {
            dest.setDistanceFromMiles(Float.valueOf(binding.distanceInput.getText().toString().trim()));
        }
        // The end time is returned beside the event rather than stored on it; it is null when the
        // end box is blank.
        return new Pair<>(dest, getEndDate());
    }
}
