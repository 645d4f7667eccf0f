/*
 * Displays a daily off-duty clock and the pcLimit hour and distance clocks, each fed by a
 * ClockData value. onViewCreated restores the three ClockData values from a saved bundle, binds
 * the views, hides any pcLimit clock the current user or log does not allow, and applies the night
 * theme when hosted by DOTClocks. updateClocks copies the ClockData into the clock widgets and
 * their subtitles, but only while the fragment is resumed. onResume calls it only after a complete
 * restore has cleared freshStart. onSaveInstanceState writes the same three keys that
 * onViewCreated reads back.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import app.eld.mandate.ClockDataHelper;
import app.state.SessionState;
import app.ui.listeners.DutyClocksOffDutyLayoutListener;

import com.milafen.kmb.DOTClocks;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmb.share.ClockData;
import com.milafen.kmb.widget.DutyClock;
import com.milafen.kmbui.R;

import logging.Logger;

public class DutyClocksOffDutyFrag extends BaseFragment {

    /**
     * Gate for updateClocks: set by onResume and cleared by onPause, so no clock or subtitle
     * changes while the fragment is paused.
     */
    public boolean resumed = false;
    /**
     * Stays true until onViewCreated restores all three ClockData values; while true, onResume
     * skips updateClocks, which dereferences those fields without null checks.
     */
    public boolean freshStart = true;
    public DutyClock dailyOffDutyClock;
    public TextView dailyOffDutyTitle;
    public TextView dailyOffDutySubtitle;
    public DutyClock pcLimitHourClock;
    public DutyClock pcLimitDistanceClock;
    public ConstraintLayout pcDistanceClockLayout;
    public ConstraintLayout pcHoursClockLayout;
    public TextView pcLimitHourTitle;
    public TextView pcLimitDistanceTitle;
    public TextView pcLimitHourSubtitle;
    public TextView pcLimitDistanceSubtitle;
    /**
     * Inputs to updateClocks; all three must be non-null whenever it runs while resumed.
     */
    public ClockData dailyOffDutyData;
    public ClockData pcLimitHourData;
    public ClockData pcLimitDistanceData;
    public View dutyClocksOffDutyLayout;
    public int clockMode;
    /**
     * False when there is no current user; it picks distance clock mode 3 and a kilometre subtitle
     * over mode 2 and miles.
     */
    public boolean useMetric;
    public boolean pendingRefresh;
    /**
     * Set once in onViewCreated and used in this class only to show or hide the pcLimit layouts;
     * updateClocks still updates both clocks while their layouts are hidden.
     */
    public boolean showHoursClock;
    public boolean showDistanceClock;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.f_dutyclocksoffduty, container, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // Skipped on a fresh start because the ClockData fields may still be null here.
        if (!freshStart) {
            updateClocks();
        }

        FragmentActivity activity = getActivity();
        // Requires the host's class to be exactly DOTClocks, so a subclass does not match, unlike
        // the instanceof test inside applyBrightness.
        if( activity != null && activity.getClass() == DOTClocks.class )
        {
            DOTClocks dotActivity = (DOTClocks)activity;
            if (dotActivity.supportsNightMode()) {
                applyTheme();
                applyBrightness();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read back in onViewCreated.
        outState.putParcelable("dailyOffDutyClockData", dailyOffDutyData);
        outState.putParcelable("pcLimitHourClockData", pcLimitHourData);
        outState.putParcelable("pcLimitDistanceClockData", pcLimitDistanceData);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            dailyOffDutyData = savedInstanceState.getParcelable("dailyOffDutyClockData");
            pcLimitHourData = savedInstanceState.getParcelable("pcLimitHourClockData");
            pcLimitDistanceData = savedInstanceState.getParcelable("pcLimitDistanceClockData");
            // A partial restore leaves freshStart true, so onResume will not call updateClocks
            // with a null value.
            if (dailyOffDutyData != null && pcLimitHourData != null && pcLimitDistanceData != null) {
                freshStart = false;
            }
        }


        dutyClocksOffDutyLayout = view.findViewById(R.id.dutyClocksOffDutyLayout);
        dailyOffDutyClock = (DutyClock) view.findViewById(R.id.daily_offduty_clock);
        dailyOffDutyTitle = (TextView) view.findViewById(R.id.daily_offduty_title);
        dailyOffDutySubtitle = (TextView) view.findViewById(R.id.daily_offduty_subtitle);
        pcLimitHourClock = (DutyClock) view.findViewById(R.id.pc_limit_hour_clock);
        pcLimitDistanceClock = (DutyClock) view.findViewById(R.id.pc_limit_distance_clock);
        pcDistanceClockLayout = (ConstraintLayout) view.findViewById(R.id.layout_pc_distance_clock);
        pcHoursClockLayout = (ConstraintLayout) view.findViewById(R.id.layout_pc_hours_clock);
        pcLimitHourTitle = (TextView) view.findViewById(R.id.pc_limit_hour_title);
        pcLimitDistanceTitle = (TextView) view.findViewById(R.id.pc_limit_distance_title);
        pcLimitHourSubtitle = (TextView) view.findViewById(R.id.pc_limit_hour_subtitle);
        pcLimitDistanceSubtitle = (TextView) view.findViewById(R.id.pc_limit_distance_subtitle);
        // The null check short-circuits, so with no signed-in user the units default to miles.
        useMetric = SessionState.getInstance().getCurrentUser() != null && SessionState.getInstance().getCurrentUser().usesKilometers();
        showHoursClock = ClockDataHelper.isPcHoursAllowed(SessionState.getInstance().getCurrentUser());
        showDistanceClock = ClockDataHelper.isPcDistanceAllowed(SessionState.getInstance().getCurrentUser(), SessionState.getInstance().currentLog);

        // GONE rather than INVISIBLE, so a disallowed clock also gives up its layout space.
        if(showHoursClock) {
            pcHoursClockLayout.setVisibility(View.VISIBLE);
        } else {
            pcHoursClockLayout.setVisibility(View.GONE);
        }
        if(showDistanceClock) {
            pcDistanceClockLayout.setVisibility(View.VISIBLE);
        } else {
            pcDistanceClockLayout.setVisibility(View.GONE);
        }
        FragmentActivity activity = getActivity();
        if( activity != null && activity.getClass() == DOTClocks.class )
        {
            DOTClocks dotActivity = (DOTClocks)activity;
            if (dotActivity.supportsNightMode()) {
                applyTheme();
                applyBrightness();
            }
        }

        // Added after every view field above is assigned; the listener is handed this fragment.
        dutyClocksOffDutyLayout.addOnLayoutChangeListener(new DutyClocksOffDutyLayoutListener(this));
    }

    public final void applyBrightness()
    {
        Activity activity = getActivity();
        if( activity instanceof BaseActivity)
        {
            BaseActivity baseActivity = (BaseActivity)activity;
            if (baseActivity.supportsNightMode()) {
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                if (BaseActivity.nightMode) {
                    // Window brightness is a 0 to 1 fraction, so 0.1f dims to a tenth for night
                    // use; BRIGHTNESS_OVERRIDE_NONE hands control back to the system setting.
                    layoutParams.screenBrightness = 0.1f;
                } else {
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                }
                // Editing the returned LayoutParams has no effect until they are set back on the
                // window.
                activity.getWindow().setAttributes(layoutParams);
            }
        }
    }

    public final void applyTheme()
    {
        boolean nightMode = BaseActivity.nightMode;

        if (nightMode)
        {
            // Night palette is a dark grey background with grey text; the day branch uses white
            // with black.
            if( dutyClocksOffDutyLayout != null)
                dutyClocksOffDutyLayout.setBackgroundColor(Color.DKGRAY);
            if( dailyOffDutyTitle != null )
                dailyOffDutyTitle.setTextColor(Color.GRAY);
            if( dailyOffDutySubtitle != null )
                dailyOffDutySubtitle.setTextColor(Color.GRAY);
            if( pcLimitHourTitle != null )
                pcLimitHourTitle.setTextColor(Color.GRAY);
            if( pcLimitDistanceTitle != null )
                pcLimitDistanceTitle.setTextColor(Color.GRAY);
            if( pcLimitHourSubtitle != null )
                pcLimitHourSubtitle.setTextColor(Color.GRAY);
            if( pcLimitDistanceSubtitle != null )
                pcLimitDistanceSubtitle.setTextColor(Color.GRAY);
        }
        else
        {
            if( dutyClocksOffDutyLayout != null )
                dutyClocksOffDutyLayout.setBackgroundColor(Color.WHITE);
            if( dailyOffDutyTitle != null )
                dailyOffDutyTitle.setTextColor(Color.BLACK);
            if( dailyOffDutySubtitle != null )
                dailyOffDutySubtitle.setTextColor(Color.BLACK);
            if( pcLimitHourTitle != null )
                pcLimitHourTitle.setTextColor(Color.BLACK);
            if( pcLimitDistanceTitle != null )
                pcLimitDistanceTitle.setTextColor(Color.BLACK);
            if( pcLimitHourSubtitle != null )
                pcLimitHourSubtitle.setTextColor(Color.BLACK);
            if( pcLimitDistanceSubtitle != null )
                pcLimitDistanceSubtitle.setTextColor(Color.BLACK);
        }

        // The text views are null-checked but the clocks are not, so this method must run after
        // onViewCreated has bound them.
        dailyOffDutyClock.setTheme(nightMode);
        pcLimitHourClock.setTheme(nightMode);
        pcLimitDistanceClock.setTheme(nightMode);
    }

    public final void updateClocks() {
        if (!resumed) {
            return;
        }

        // Zero or negative means this clock does not apply, and it shows the not-applicable text
        // instead.
        long dailyOffDutyMillis = dailyOffDutyData.getDriveMillis();
        if (dailyOffDutyMillis > 0) {
            dailyOffDutyClock.update(dailyOffDutyData, 0);
            // Example: 37,800,000 ms gives 10 hours and 630 % 60 = 30 minutes, picking the
            // hours-and-minutes string; 36,000,000 ms gives 10 and 0, picking the hours-only
            // string.
            long driveHours = dailyOffDutyData.getDriveMillis() / 3600000L;
            long driveMinutes = dailyOffDutyData.getDriveMillis() / 60000L % 60L;
            if (driveMinutes==0)
                dailyOffDutySubtitle.setText(getString(R.string.of_hours_allowed, Long.toString(driveHours)));
            else
                dailyOffDutySubtitle.setText(getString(R.string.of_hours_and_minutes_allowed, Long.toString(driveHours), Long.toString(driveMinutes)));
            // Shown again here because an earlier update may have taken the else branch and hidden
            // it.
            dailyOffDutySubtitle.setVisibility(View.VISIBLE);
        } else {
            // Not applicable
            dailyOffDutyClock.setNotApplicable(getString(R.string.notApplicable));
            dailyOffDutySubtitle.setVisibility(View.GONE);
        }

        pcLimitHourClock.update(pcLimitHourData, 4);

        // Local value, separate from the clockMode field, which this method leaves unchanged.
        int clockMode = useMetric ? 3 : 2;
        pcLimitDistanceClock.update(pcLimitDistanceData, clockMode);


        // Integer division truncates: 5,400,000 ms gives 90 minutes, and 5,459,999 ms also gives
        // 90.
        pcLimitHourSubtitle.setText(getString(R.string.of_minutes_allowed,(int)(pcLimitHourData.getDriveMillis() / 60000L)));
        if(useMetric) {
            // The getDriveLimitHours value is shown as miles as is, and for metric users it is
            // multiplied by 1.609344 km per mile; for example, 75 becomes about 120.7.
            pcLimitDistanceSubtitle.setText(getString(R.string.of_kilometers_allowed, pcLimitDistanceData.getDriveLimitHours() * 1.609344f));
        } else {
            pcLimitDistanceSubtitle.setText(getString(R.string.of_miles_allowed, pcLimitDistanceData.getDriveLimitHours()));
        }


    }
}
