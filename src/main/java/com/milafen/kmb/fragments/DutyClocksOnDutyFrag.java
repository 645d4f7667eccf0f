/*
 * Drives five on-duty clocks (driving, daily duty, weekly duty, weekly elapsed and workshift
 * elapsed), plus a rest-break line under the driving clock and a banner for special driving modes.
 * onViewCreated restores the ClockData values written by onSaveInstanceState, binds the views,
 * titles the weekly clock by whether the current status follows a cycle rule, sets the banner and
 * applies the night theme under DOTClocks. updateClocks runs only between onResume and onPause. It
 * feeds each ClockData into its clock and an allowance subtitle, and switches the driving clock
 * between rest-break tracking and a not-applicable state. The banner is recomputed from
 * SessionState at the end of every update.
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

import androidx.fragment.app.FragmentActivity;

import app.state.SessionState;
import app.ui.listeners.DutyClocksLayoutChangeListener;

import com.milafen.kmb.DOTClocks;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmb.share.ClockData;
import com.milafen.kmb.widget.DutyClock;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.DutySummary;
import com.milafen.kmbui.R;

/**
 * Fragment file for duty clocks being displayed by the DOTClocks Activity
 */
public class DutyClocksOnDutyFrag extends BaseFragment {

    /**
     * Gate for updateClocks; true only between onResume and onPause.
     */
    public boolean resumed = false;
    /**
     * Cleared only when onViewCreated restores the five required ClockData values; while it is
     * true, onResume does not call updateClocks, which dereferences them unchecked.
     */
    public boolean freshStart = true;
    public DutyClock drivingClock;
    public DutyClock dailyDutyClock;
    public DutyClock weeklyDutyClock;
    public DutyClock weeklyElapsedClock;
    public DutyClock workshiftElapsedClock;
    public TextView drivingTitle;
    public TextView dailyDutyTitle;
    public TextView weeklyDutyTitle;
    public TextView weeklyElapsedTitle;
    public TextView workshiftElapsedTitle;
    public TextView drivingRestBreakText;
    public TextView specialDrivingBanner;
    public TextView drivingSubtitle;
    public TextView dailyDutySubtitle;
    public TextView weeklyDutySubtitle;
    public TextView weeklyElapsedSubtitle;
    public TextView workshiftElapsedSubtitle;
    public ClockData driveTimeData;
    /**
     * Optional input: it is not needed to clear freshStart, and updateClocks hides the rest-break
     * line when it is null.
     */
    public ClockData driveRestBreakData;
    public ClockData dailyOnDutyData;
    public ClockData weeklyOnDutyData;
    public ClockData weeklyElapsedData;
    public ClockData workshiftElapsedData;
    /**
     * Supplies the used and remaining values for the rest-break check; when it is null both count
     * as zero, which hides the rest-break line.
     */
    public DutySummary dutySummary;
    /**
     * When true, the driving clock shows not applicable, the same as when the log uses the
     * short-haul exception.
     */
    public boolean modifiedHoursOfDuty;
    public View dutyClocksOnDutyLayout;
    public int clockMode;
    public boolean pendingRefresh;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.f_dutyclocksonduty, container, false);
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
        // A fresh start may still have null ClockData, so no update is attempted.
        if (!freshStart) {
            updateClocks();
        }
        FragmentActivity activity = getActivity();
        // Only a host whose class is exactly DOTClocks gets the night theme here; applyBrightness
        // itself accepts any BaseActivity.
        if( activity != null && activity.getClass() == DOTClocks.class )
        {
            DOTClocks dotActivity = (DOTClocks)activity;
            if (dotActivity.supportsNightMode()) {
                applyTheme();
                applyBrightness();
            }
        }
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
                    // Brightness is a 0 to 1 window fraction, so 0.1f dims to a tenth at night;
                    // BRIGHTNESS_OVERRIDE_NONE restores the system setting.
                    layoutParams.screenBrightness = 0.1f;
                } else {
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                }
                // The edited LayoutParams only take effect once set back on the window.
                activity.getWindow().setAttributes(layoutParams);
            }
        }
    }

    public final void applyTheme()
    {
        // Read once, so the text colours and all five clock themes use one consistent value.
        boolean nightMode = BaseActivity.nightMode;

        if (nightMode)
        {
            if( dutyClocksOnDutyLayout != null )
                dutyClocksOnDutyLayout.setBackgroundColor(Color.DKGRAY);
            if( drivingTitle != null )
                drivingTitle.setTextColor(Color.GRAY);
            if( dailyDutyTitle != null )
                dailyDutyTitle.setTextColor(Color.GRAY);
            if( weeklyDutyTitle != null )
                weeklyDutyTitle.setTextColor(Color.GRAY);
            if( weeklyElapsedTitle != null )
                weeklyElapsedTitle.setTextColor(Color.GRAY);
            if( workshiftElapsedTitle != null )
                workshiftElapsedTitle.setTextColor(Color.GRAY);
            // This resets the rest-break text to grey, replacing any red that updateClocks set for
            // an exhausted break.
            if( drivingRestBreakText != null )
                drivingRestBreakText.setTextColor(Color.GRAY);
            if( drivingSubtitle != null )
                drivingSubtitle.setTextColor(Color.GRAY);
            if( dailyDutySubtitle != null )
                dailyDutySubtitle.setTextColor(Color.GRAY);
            if( weeklyDutySubtitle != null )
                weeklyDutySubtitle.setTextColor(Color.GRAY);
            if( weeklyElapsedSubtitle != null )
                weeklyElapsedSubtitle.setTextColor(Color.GRAY);
            if( workshiftElapsedSubtitle != null )
                workshiftElapsedSubtitle.setTextColor(Color.GRAY);
        }
        else
        {
            if( dutyClocksOnDutyLayout != null )
                dutyClocksOnDutyLayout.setBackgroundColor(Color.WHITE);
            if( drivingTitle != null )
                drivingTitle.setTextColor(Color.BLACK);
            if( dailyDutyTitle != null )
                dailyDutyTitle.setTextColor(Color.BLACK);
            if( weeklyDutyTitle != null )
                weeklyDutyTitle.setTextColor(Color.BLACK);
            if( weeklyElapsedTitle != null )
                weeklyElapsedTitle.setTextColor(Color.BLACK);
            if( workshiftElapsedTitle != null )
                workshiftElapsedTitle.setTextColor(Color.BLACK);
            if( drivingRestBreakText != null )
                drivingRestBreakText.setTextColor(Color.BLACK);
            if( drivingSubtitle != null )
                drivingSubtitle.setTextColor(Color.BLACK);
            if( dailyDutySubtitle != null )
                dailyDutySubtitle.setTextColor(Color.BLACK);
            if( weeklyDutySubtitle != null )
                weeklyDutySubtitle.setTextColor(Color.BLACK);
            if( weeklyElapsedSubtitle != null )
                weeklyElapsedSubtitle.setTextColor(Color.BLACK);
            if( workshiftElapsedSubtitle != null )
                workshiftElapsedSubtitle.setTextColor(Color.BLACK);
        }

        // The clocks are not null-checked, unlike the text views above, so this must run after
        // onViewCreated binds them.
        drivingClock.setTheme(nightMode);
        dailyDutyClock.setTheme(nightMode);
        weeklyDutyClock.setTheme(nightMode);
        weeklyElapsedClock.setTheme(nightMode);
        workshiftElapsedClock.setTheme(nightMode);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the getParcelable calls in onViewCreated; driveRestBreakData may be null
        // and is saved that way.
        outState.putParcelable("driveTimeClockData", driveTimeData);
        outState.putParcelable("driveRestBreakClockData", driveRestBreakData);
        outState.putParcelable("dailyOnDutyClockData", dailyOnDutyData);
        outState.putParcelable("weeklyOnDutyClockData", weeklyOnDutyData);
        outState.putParcelable("weeklyElapsedClockData", weeklyElapsedData);
        outState.putParcelable("workshiftElapsedClockData", workshiftElapsedData);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            driveTimeData = savedInstanceState.getParcelable("driveTimeClockData");
            driveRestBreakData = savedInstanceState.getParcelable("driveRestBreakClockData");
            dailyOnDutyData = savedInstanceState.getParcelable("dailyOnDutyClockData");
            weeklyOnDutyData = savedInstanceState.getParcelable("weeklyOnDutyClockData");
            weeklyElapsedData = savedInstanceState.getParcelable("weeklyElapsedClockData");
            workshiftElapsedData = savedInstanceState.getParcelable("workshiftElapsedClockData");
            // driveRestBreakData is left out of this check because updateClocks handles it being
            // null.
            if (driveTimeData != null && dailyOnDutyData != null && weeklyOnDutyData != null
                    && weeklyElapsedData != null && workshiftElapsedData != null) {
                freshStart = false;
            }
        }

        dutyClocksOnDutyLayout = view.findViewById(R.id.dutyClocksOnDutyLayout);
        drivingClock = (DutyClock) view.findViewById(R.id.driving_clock);
        dailyDutyClock = (DutyClock) view.findViewById(R.id.daily_duty_clock);
        weeklyDutyClock = (DutyClock) view.findViewById(R.id.weekly_duty_clock);
        weeklyElapsedClock = (DutyClock) view.findViewById(R.id.weekly_elapsed_clock);
        workshiftElapsedClock = (DutyClock) view.findViewById(R.id.workshift_elapsed_clock);
        drivingTitle = (TextView) view.findViewById(R.id.driving_title);
        dailyDutyTitle = (TextView) view.findViewById(R.id.daily_duty_title);
        weeklyDutyTitle = (TextView) view.findViewById(R.id.weekly_duty_title);
        drivingRestBreakText = (TextView) view.findViewById(R.id.driving_rest_break_text);
        weeklyElapsedTitle = (TextView) view.findViewById(R.id.weekly_elapsed_title);
        workshiftElapsedTitle = (TextView) view.findViewById(R.id.workshift_elapsed_title);
        specialDrivingBanner = (TextView) view.findViewById(R.id.lbl_Special_Driving_Banner);
        drivingSubtitle = (TextView) view.findViewById(R.id.driving_subtitle);
        dailyDutySubtitle = (TextView) view.findViewById(R.id.daily_duty_subtitle);
        weeklyDutySubtitle = (TextView) view.findViewById(R.id.weekly_duty_subtitle);
        weeklyElapsedSubtitle = (TextView) view.findViewById(R.id.weekly_elapsed_subtitle);
        workshiftElapsedSubtitle = (TextView) view.findViewById(R.id.workshift_elapsed_subtitle);

        // Calls getCurrentUser and getCurrentStatus without null checks, so a signed-in user with
        // a current status is required when the view is created.
        boolean isCANCycleRuleActive = SessionState.getInstance().getCurrentUser().getCurrentStatus().isCycleRule();

        // Runs after specialDrivingBanner is bound above, which it uses without a null check.
        updateOperatingBanner();
        // A cycle-rule status gives the weekly clock the cycle title; otherwise it keeps the
        // weekly title.
        if(isCANCycleRuleActive)
        {
            weeklyDutyTitle.setText(R.string.duty_clock_cycle_onduty);
        }
        else {
            weeklyDutyTitle.setText(R.string.duty_clock_weekly_onduty);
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

        // Added after every view field is assigned; the listener is handed this fragment.
        dutyClocksOnDutyLayout.addOnLayoutChangeListener(new DutyClocksLayoutChangeListener(this));
    }

    public final void updateClocks() {
        if (!this.resumed) {
            return;
        }

        // Each subtitle truncates the allowance in millis to whole hours, for example 50,400,000
        // ms / 3,600,000 = 14, while 52,000,000 ms also gives 14.
        dailyDutyClock.update(dailyOnDutyData, 0);
        dailyDutySubtitle.setText(getString(R.string.of_hours_allowed, (int) (dailyOnDutyData.getDriveMillis() / 3600000L)));
        weeklyDutyClock.update(weeklyOnDutyData, 0);
        weeklyDutySubtitle.setText(getString(R.string.of_hours_allowed, (int) (weeklyOnDutyData.getDriveMillis() / 3600000L)));

        workshiftElapsedClock.update(workshiftElapsedData, 0);
        workshiftElapsedSubtitle.setText(getString(R.string.of_hours_allowed, (int) (workshiftElapsedData.getDriveMillis() / 3600000L)));

        // Only the weekly elapsed clock uses mode 1, and its subtitle counts whole days:
        // 604,800,000 ms / 86,400,000 = 7.
        weeklyElapsedClock.update(weeklyElapsedData, 1);
        weeklyElapsedSubtitle.setText(getString(R.string.of_days_allowed, (int) (weeklyElapsedData.getDriveMillis() / 86400000L)));

        // Read from currentLog on every update, so switching the short-haul exception changes the
        // driving clock on the next refresh.
        boolean is100RuleActive = SessionState.getInstance().currentLog.isShortHaulExceptionUsed();

        // The driving subtitle is set in both branches below, even when the clock shows not
        // applicable.
        drivingSubtitle.setText(getString(R.string.of_hours_allowed, (int) (driveTimeData.getDriveMillis() / 3600000L)));

        // The rest-break display is used only when neither the short-haul exception nor
        // modifiedHoursOfDuty applies.
        if (!is100RuleActive && !modifiedHoursOfDuty) {
            // Rest break mode
            long driveMillis = 0;
            long offDutyMillis = 0;
            if (dutySummary != null)
            {
                driveMillis = dutySummary.getUsed();
                offDutyMillis = dutySummary.getRemaining();
            }

            // The rest-break line is hidden when there is no break data or the summary shows
            // nothing used and nothing remaining. Clearing forceExceeded here stops a red state
            // from an earlier update from lingering.
            if (driveRestBreakData == null || (driveMillis == 0 && offDutyMillis == 0)) {
                drivingRestBreakText.setVisibility(View.GONE);
                drivingClock.setForceExceeded(false);
            } else {
                // getShiftMillis on the rest-break data is read as the break time left and
                // formatted as a duration for the text.
                String breakTime = DateFormats.formatDuration(driveRestBreakData.getShiftMillis());

                drivingRestBreakText.setText(getString(R.string.duty_clock_rest_break_text, breakTime));
                drivingRestBreakText.setVisibility(View.VISIBLE);
                // Zero or negative break time forces the driving clock red and colours the text
                // red, whatever the drive time says.
                if (driveRestBreakData.getShiftMillis() <= 0) {
                    // rest break time used up
                    drivingClock.setForceExceeded(true); // force red
                    drivingRestBreakText.setTextColor(getResources().getColor(R.color.clock_red));
                } else {
                    // The text colour is reset to the theme colour because an earlier update may
                    // have left it red.
                    boolean nightMode = BaseActivity.nightMode;
                    // rest break time remaining
                    drivingClock.setForceExceeded(false);

                    // Now re-apply the black/grey color based on theme
                    drivingRestBreakText.setTextColor(nightMode ?
                        Color.GRAY : Color.BLACK);
                }
            }
            // Called after setForceExceeded, so the clock is drawn with the forced state already
            // in place.
            drivingClock.update(driveTimeData, 0);
        } else {
            // Not applicable
            drivingClock.setNotApplicable(getString(R.string.notApplicable));
            // Hides the rest-break text so it cannot stay visible from an earlier rest-break
            // update.
            drivingRestBreakText.setVisibility(View.GONE);
        }

        // Called again so the banner follows session changes made since the view was created.
        updateOperatingBanner();
    }

    public final void updateOperatingBanner() {
        boolean sameUser = SessionState.isSameUser();
        // A null clock date means the default date is in use; a banner is only considered then,
        // and only for the same user.
        boolean usingDefaultClockDate = SessionState.getInstance().getClockDate() == null;
        boolean showBanner = false;

        if (sameUser && usingDefaultClockDate) {
            // When several modes are enabled, the first match wins in this order: hyrail, then
            // yard move, then non-regulated.
            if (SessionState.getInstance().isHyrailEnabled()) {
                specialDrivingBanner.setText(R.string.operatingunderhyrail);
                showBanner = true;
            } else if (SessionState.getInstance().isYardMoveEnabled()) {
                specialDrivingBanner.setText(R.string.operatingunderyardmove);
                showBanner = true;
            } else if (SessionState.getInstance().isNonRegulatedEnabled()) {
                specialDrivingBanner.setText(R.string.operatingundernonreg);
                showBanner = true;
            }
        }

        // Visibility is set on every call, so the banner also hides again once no mode applies.
        specialDrivingBanner.setVisibility(showBanner ? View.VISIBLE : View.GONE);
    }
}
