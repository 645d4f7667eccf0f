package com.milafen.kmb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milafen.kmb.share.ClockData;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

/**
 * Shows amount against total as a donut, with the remaining value and a subtitle label.
 */
public class DutyClock extends ConstraintLayout {
    // -- constants
    // display format
    public static final int DISPLAY_FORMAT_HOURS = 0;
    public static final int DISPLAY_FORMAT_DAYS = 1;
    public static final int DISPLAY_FORMAT_MILES = 2;
    public static final int DISPLAY_FORMAT_KILOMETERS = 3;
    public static final int DISPLAY_FORMAT_MINUTES = 4;

    // -- members
    DonutChart _donut = null;
    TextView _valueRemainingDisplay = null;
    TextView _titleLabel = null;
    boolean _forceExceeded;
    float _total = 0;
    float _amount = 0;
    boolean _isNightMode;

    // -- constructor
    public DutyClock(Context context) {
        super(context);

        init();
    }

    public DutyClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    // -- public methods
    //
    // initialize the object
    public void init() {
        LayoutInflater infalInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this layout, so findViewById below finds the inflated children.
        infalInflater.inflate(R.layout.w_duty_clock, this, true);
        _donut = (DonutChart) findViewById(R.id.clockDonut);
        _valueRemainingDisplay = (TextView) findViewById(R.id.clockTimeRemaining);
        _titleLabel = (TextView) findViewById(R.id.clockLabel);
    }

    public void clear() {
        _forceExceeded = false;
        _total = 0;
        _amount = 0;
        _donut.clear();
    }

    public void setNotApplicable(String value) {
        _donut.clear();
        setDisplayValue(value);
    }

    /**
     * Applies body colors even while the clock is exceeded; the next update or setExceeded
     * restores the exceeded color.
     */
    public void setTheme(boolean isNightMode) {
        _isNightMode = isNightMode;
        if (_isNightMode) {
            _valueRemainingDisplay.setTextColor(getResources().getColor(R.color.kmb_duty_clock_body_text_night_mode));
            _titleLabel.setTextColor(getResources().getColor(R.color.kmb_duty_clock_body_text_night_mode));
        } else {
            _valueRemainingDisplay.setTextColor(getResources().getColor(R.color.kmb_duty_clock_body_text));
            _titleLabel.setTextColor(getResources().getColor(R.color.kmb_duty_clock_body_text));
        }
    }

    // update the displayed values from the given ClockData in the given display format
    public void update(ClockData data, int format) {
        // Null data leaves the previous display untouched.
        if (data == null) return;

        // reset the display so we can update it
        _donut.clear();


        // update the amount/total
        if (format == DISPLAY_FORMAT_MILES || format == DISPLAY_FORMAT_KILOMETERS) {
            // show distance remaining
            if (data.shiftLimitHours < 0)
                data.shiftLimitHours = 0;

            // The clamp above writes into the caller's data. In distance formats shiftLimitHours
            // is the amount and getDriveLimitHours the total.
            setAmount(data.shiftLimitHours);
            setTotal(data.getDriveLimitHours());
        } else {
            setAmount(data.getShiftMillis());
            setTotal(data.getDriveMillis());
        }

        // update graphics
        _donut.clear();
        setArc();

        // set exceeded based on amount
        setExceeded(_amount <= 0);

        // update labels for normal values
        long shiftTime = data.getShiftMillis();

        // HOURS and MINUTES format identically; any other value updates the donut and colors but
        // leaves both labels as they were.
        switch (format) {
            case (DISPLAY_FORMAT_HOURS):
            case (DISPLAY_FORMAT_MINUTES):
                this.setTitleLabel(this.getResources().getString(R.string.duty_clock_subtitle, DateFormats.formatHoursMinutes(data.getDriveMillis())));

                setDisplayValue(DateFormats.formatHoursMinutes(shiftTime));
                break;
            case (DISPLAY_FORMAT_DAYS):
                this.setTitleLabel(this.getResources().getString(R.string.duty_clock_subtitle, DateFormats.formatDuration(data.getDriveMillis(), true)));

                // 86,400,000 ms is 24 hours: more than a day shows as a duration, and a day or
                // less as hours and minutes.
                if (shiftTime > 86400000) {
                    setDisplayValue(DateFormats.formatDuration(shiftTime, false));
                } else {
                    setDisplayValue(DateFormats.formatHoursMinutes(shiftTime));
                }
                break;
            case (DISPLAY_FORMAT_MILES):
                this.setTitleLabel(this.getResources().getString(R.string.duty_clock_subtitle, String.format("%.2f", data.getDriveLimitHours())));
                if(data.shiftLimitHours < 0)
                    data.shiftLimitHours = 0;
                setDisplayValue(String.format("%.2f", data.shiftLimitHours));
                break;
            case (DISPLAY_FORMAT_KILOMETERS):
                // Distance is formatted as miles in the MILES case; 1.609344 converts it to
                // kilometres for both labels.
                this.setTitleLabel(this.getResources().getString(R.string.duty_clock_subtitle, String.format("%.2f", data.getDriveLimitHours() * 1.609344f)));
                if(data.shiftLimitHours < 0)
                    data.shiftLimitHours = 0;
                setDisplayValue(String.format("%.2f", data.shiftLimitHours * 1.609344f));
                break;
        }
    }

    // force exceeded - go into exceeded mode regardless of where we actually are in the amount/total configuration
    public void setForceExceeded(boolean forceExceeded) {
        // Only text colors change here. Passing false restores normal colors even at zero amount,
        // until the next update.
        _forceExceeded = forceExceeded;
        setExceeded(forceExceeded);
    }

    private void setDisplayValue(String value) {
        _valueRemainingDisplay.setText(value);
    }

    private void setTitleLabel(String value) {
        _titleLabel.setText(value);
    }

    private void setAmount(float minutes) {
        // An arc is drawn only when the amount goes from zero to positive while a total is already
        // set.
        boolean needsArc = (minutes > 0 && _amount == 0 && _total > 0);

        // update member
        _amount = minutes;

        // if we went from not having an amount, to having an amount, we need to draw an arc
        if (needsArc)
            setArc();
    }

    private void setTotal(float minutes) {
        // This fires only when the total goes from zero to positive while an amount is set.
        boolean needsArc = (minutes > 0 && _total == 0 && _amount > 0);

        // update member
        _total = minutes;

        // if we went from not having a total, to having a total, we need to draw an arc
        if (needsArc)
            setArc();
    }

    /**
     * A start angle of 90 is six o'clock, so slices sweep clockwise from there. This appends
     * without clearing, so the donut must be cleared first.
     */
    private void setArc() {
        // nothing is drawn unless exceeded is forced or a total is set
        if (_forceExceeded) {
            // exceeded
            _donut.addArc(90, 360, getResources().getColor(R.color.kmb_donut_chart_exceeded_slice));
        } else if (_total > 0) {
            // not in force exceeded, so we should determine what to draw based on the values
            float arc = (float) (((double) _amount / (double) _total) * 360);

            // Example: 3h of 11h gives 3/11*360 ≈ 98.2 degrees in the default color, and 2h gives
            // 65.5, a warning. Zero happens only at zero amount; a negative amount gives a
            // negative sweep and takes the warning branch.
            if (arc == 0) {
                // exceeded
                _donut.addArc(90, 360, getResources().getColor(R.color.kmb_donut_chart_exceeded_slice));
            } else if (arc <= 90) {
                // warning: a quarter or less remains
                _donut.addArc(90, arc, getResources().getColor(R.color.kmb_donut_chart_warning_slice));
            } else {
                // everything else is good
                _donut.addArc(90, arc, getResources().getColor(R.color.kmb_donut_chart_default_slice));
            }
        }
    }

    private void setExceeded(boolean isExceeded) {
        // The forced flag wins over isExceeded, so passing false cannot clear a forced state.
        if (_forceExceeded || isExceeded) {
            // exceeded
            _valueRemainingDisplay.setTextColor(getResources().getColor(R.color.kmb_duty_clock_over_hours_text));
            _titleLabel.setTextColor(getResources().getColor(R.color.kmb_duty_clock_over_hours_text));
        } else {
            // not exceeded
            if (_isNightMode) {
                _valueRemainingDisplay.setTextColor(getResources().getColor(R.color.kmb_duty_clock_body_text_night_mode));
                _titleLabel.setTextColor(getResources().getColor(R.color.kmb_duty_clock_body_text_night_mode));
            } else {
                _valueRemainingDisplay.setTextColor(getResources().getColor(R.color.kmb_duty_clock_body_text));
                _titleLabel.setTextColor(getResources().getColor(R.color.kmb_duty_clock_body_text));
            }
        }
    }
}
